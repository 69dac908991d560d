/*
 * Merges the APK of a separate shared-resource package into an app's Resources, using reflection
 * on hidden framework members. setup reads that package's publicSourceDir and checks the cookie
 * names of the current AssetManager, skipping the work if the path is already loaded. Otherwise it
 * builds a new AssetManager holding both the app's path and the shared path. It swaps the new
 * Resources into the context, its mPackageInfo and the ActivityThread mActiveResources cache, then
 * clears the theme. The theme is cleared last so that its next creation uses the merged Resources.
 */
package jp.co.welrirel.android.res;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sharp specific resources assist class.
 */
public final class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    static final String VERSION = "1.3.0";
    /**
     * The package whose publicSourceDir setup merges into the app's assets.
     */
    static final String SHARED_RESOURCE_PACKAGE = "jp.co.welrirel.android.res";

    /**
     * SHARP APPLICATION EXTEND RESOURCE NOT FOUND
     * <p>
     * 共通リソースのパッケージが見つからなかった場合に返される値
     * </p>
     * @see #setup(Context)
     */
    public static final int SETUP_RESOURCE_NOT_FOUND = 0;

    /**
     * SHARP APPLICATION EXTEND RESOURCE INITIALIZE SUCCESSE
     * <p>
     * 共通リソースの初期化に成功した場合に返される値
     * </p>
     * @see #setup(Context)
     */
    public static final int SETUP_COMPLETE = 1;

    /**
     * SHARP APPLICATION EXTENSION RESOURCES SETTING.
     * <p>
     * アプリケーションのリソースに対して共通リソースのパスの追加を行います。
     * </p>
     * <p>
     * This method internally call {@link #getCookieNameList(android.content.res.AssetManager)}<br >
     * </p>
     * @param context アプリケーションのContext
     * @return 共通リソースの設定結果。 {@link #SETUP_COMPLETE} or {@link #SETUP_RESOURCE_NOT_FOUND}.
     * @see #getCookieNameList(android.content.res.AssetManager)
     */
    public static int setup(Context context) {
        // Starts as not-found, so the early return in the catch below reports
        // SETUP_RESOURCE_NOT_FOUND.
        int result = SETUP_RESOURCE_NOT_FOUND;
        // setResources looks up mResources and mPackageInfo as fields declared by this object's
        // own class, so it needs the unwrapped base context, not the wrapper. A null context fails
        // on the next line with a NullPointerException.
        Context myContext = getApplicationContext(context);
        String myPackagePath = myContext.getApplicationInfo().publicSourceDir;

        String sharpExtendPackagePath;
        try {
            // NameNotFoundException here means the shared package is absent; setup then returns
            // SETUP_RESOURCE_NOT_FOUND and changes nothing.
            Context sharpExtendContext = myContext
                    .createPackageContext(SHARED_RESOURCE_PACKAGE, 0);
            sharpExtendPackagePath = sharpExtendContext.getApplicationInfo().publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "package " + SHARED_RESOURCE_PACKAGE + " not found.");
            return result;
        }

        boolean isSharpExtendResourceAdded = false;
        // Matching on the path makes repeat calls harmless: a second setup finds the shared path
        // among the cookies, skips the swap, and still returns SETUP_COMPLETE.
        for (String name : getCookieNameList(myContext.getAssets())) {
            if (name.equals(sharpExtendPackagePath)) {
                Log.v(TAG, "Enhancing Resources is once.");
                isSharpExtendResourceAdded = true;
                break;
            }
        }

        if (! isSharpExtendResourceAdded) {
            Resources resources = myContext.getResources();
            // The app's own path is added before the shared path; both go into one fresh
            // AssetManager.
            Resources newResources = newResources(myContext, new String[]{myPackagePath, sharpExtendPackagePath});
            setResources(myContext, resources, newResources);
            // Uses the caller's context, not myContext, because releaseTheme only acts on a
            // ContextThemeWrapper, and myContext is the unwrapped base.
            releaseTheme(context);
            Log.v(TAG, "Enhancing Resources is complete.");
        }

        result = SETUP_COMPLETE;
        return result;
    }

    /**
     * Context からベースとなるContextを取得する.
     * @param context Context
     * @return ベースのContext
     */
    static Context getApplicationContext(Context context) {
    	// Unwraps only one level: if the base is itself a wrapper, that inner wrapper is returned.
    	// A non-wrapper or null is returned as is.
    	if (context != null && ContextWrapper.class.isAssignableFrom(context.getClass())) {
    		return ((ContextWrapper)context).getBaseContext();
    	} else {
    		return context;
    	}
    }

    /**
     * AssetManager への共通リソースのパスの追加.
     * @param assetManager AssetManager
     * @param path 追加するパス
     * @return cookie
     */
    static int addAssetPath(AssetManager assetManager, String path) {
        try {
            // addAssetPath is not public API, so it is reached by reflection. Any failure,
            // including a missing method, is rethrown as an unchecked RuntimeException.
            // newResources ignores the returned cookie.
            Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            return (Integer)method.invoke(assetManager, path);
        } catch(Throwable t) {
        	throw new RuntimeException(t);
        }
    }

    /**
     * Returns all loaded resource paths.
     * @return list of all loaded resource paths.
     */
    public static List<String> getCookieNameList(AssetManager assetManager) {
        // Cookies are probed from 1 upward until getCookieName yields null. If paths sit at
        // cookies 1 and 2 and cookie 3 yields null, the list has two names. Because getCookieName
        // also returns null on any exception, a failing lookup ends the list early, possibly
        // empty.
        int i = 1;
    	List<String> cookieNameList = new ArrayList<String>();
        while (true) {
        	String cookie = getCookieName(assetManager, i);
        	if (cookie == null) {
        		break;
        	} else {
            	cookieNameList.add(cookie);
        	}
        	i++;
        }
        return cookieNameList;
    }

    /**
     * 複数の Resources を assetPath に指定して Resources を新規作成.
     * @param context Context
     * @param assetPaths 対象の Resources
     * @return 新規作成の Resources
     */
    static Resources newResources(Context context, String[] assetPaths) {
        try {
            // newInstance calls the no-argument constructor, which is not public API; each entry
            // of assetPaths is then added in array order.
            AssetManager assets = AssetManager.class.newInstance();
            for (String path : assetPaths) {
            	addAssetPath(assets, path);
            }
            // Reuses the context's current display metrics and configuration, so resources resolve
            // for the same screen and locale as before the swap.
            return new Resources(assets, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        } catch(Throwable t) {
        	throw new RuntimeException(t);
        }
    }

    /**
     * Context のメンバーのResourcesの reflect 処理.<br>
     * <ul>
     * <li>Context の mResources</li>
     * <li>Context の mPackageInfo(mResources)</li>
     * <li>ActivityThread の mActiveResources</li>
     * </ul>
     * @param context Context
     * @param resources 置き換え対象
     * @param newResources 新規
     */
    @SuppressWarnings("unchecked")
	static void setResources(Context context, Resources resources, Resources newResources) {
        try {
	        // The old Resources is replaced in three places: the context's mResources, the
	        // mResources of its mPackageInfo object, and the ActivityThread cache entry. A missing
	        // field at any step is rethrown as RuntimeException, and writes already made stay in
	        // place.
	        Class<?> contextClazz = context.getClass();
			Field resourcesField = contextClazz.getDeclaredField("mResources");
	        resourcesField.setAccessible(true);
			resourcesField.set(context, newResources);
			resourcesField = contextClazz.getDeclaredField("mPackageInfo");
	        resourcesField.setAccessible(true);
	        Object mPackageInfo = resourcesField.get(context);
	        resourcesField = mPackageInfo.getClass().getDeclaredField("mResources");
	        resourcesField.setAccessible(true);
	        resourcesField.set(mPackageInfo, newResources);
	        Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
	        Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
	        currentActivityThreadMethod.setAccessible(true);
            // currentActivityThread is static, so invoke ignores the receiver argument.
            Object activityThread = currentActivityThreadMethod.invoke(activityThreadClazz);
            Field mActiveResourcesField = activityThreadClazz.getDeclaredField("mActiveResources");
            mActiveResourcesField.setAccessible(true);
            Map<Object, Object> mActiveResources = (Map<Object, Object>)mActiveResourcesField.get(activityThread);
            Field mPackagesField = activityThreadClazz.getDeclaredField("mPackages");
            mPackagesField.setAccessible(true);
            Object mPackages = mPackagesField.get(activityThread);
            // The cache walk runs under the mPackages monitor. Cleared WeakReferences are skipped
            // by the null check. Only the first entry equal to the old Resources is replaced, and
            // the loop then stops. A value that is not a WeakReference throws ClassCastException,
            // which the catch rethrows.
            synchronized(mPackages) {
	            for (Object key : mActiveResources.keySet()) {
	                WeakReference<Resources> mResources = (WeakReference<Resources>)mActiveResources.get(key);
	                if (mResources.get() != null
	                		&& resources.equals(mResources.get())) {
	                    mActiveResources.put(key, new WeakReference<Resources>(newResources));
	                    break;
	            	}
	            }
            }
        } catch(Throwable t) {
        	throw new RuntimeException(t);
        }
    }

    /**
     * AssetManager.getCookieName()分.
     * @param assetManager AssetManager
     * @param cookie cookie
     * @return リソースパス
     */
    static String getCookieName(AssetManager assetManager, int cookie) {
        // Returns null both for a cookie with no path and for any reflection or framework
        // exception; getCookieNameList treats either case as the end of the list.
        String name = null;
        try {
            Method method = AssetManager.class.getDeclaredMethod("getCookieName", int.class);
            name = (String)method.invoke(assetManager, cookie);
        } catch(Throwable t) {
        	// ignore
        }
        return name;
    }

    /**
     * ContextのThemeをReleaseする reflect 処理.
     * <ul>
     * <li>mTheme の Theme をリリースする</li>
     * </ul>
     * @param context Context
     */
    static void releaseTheme(Context context) {
    	// Setting mTheme to null makes the next ContextThemeWrapper.getTheme call build a new
    	// theme from the current Resources. A context of any other type, or null, is only logged.
    	if (context != null && ContextThemeWrapper.class.isAssignableFrom(context.getClass())) {
	        try {
		        Field themeField = ContextThemeWrapper.class.getDeclaredField("mTheme");
		        themeField.setAccessible(true);
		        themeField.set(context, null);
	        } catch(Throwable t) {
	        	throw new RuntimeException(t);
	        }
    	} else {
    		Log.v(TAG, "Only ContextThemeWrapper is supported. But, "
    				+ context + " was specified.");
    	}
    }
}
