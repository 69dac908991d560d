/*
 * Stand-in for libAndroidDMS_UI, the phone's native media server behind
 * jp.co.welrirel.android.dlna.dms.lib.Dms. The real server is not here.
 *
 * It keeps one server state for the process (guarded by a mutex): whether the server is open and
 * under which friendly name, its top containers and the paths withdrawn from it. Like the phone's
 * content database, that content outlives a close for the next open; a kill drops it. It answers
 * from the file system when asked: a file is shared when it exists under a top container (links
 * followed) and is not withdrawn. Answers for the receive pair (dms_ready_recvsocket /
 * dms_recv_response) are queued for the Dms that asked. It does not announce or stream on the
 * network.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <dirent.h>
#include <limits.h>
#include <sys/stat.h>

#define STATUS_IDLE                 0x0000
#define STATUS_CHECH_CDS            0x1202
#define STATUS_SET_TOP_CONTAINER    0x1203
#define STATUS_REMOVE_TOP_CONTAINER 0x1204
#define STATUS_REQUEST_DMS_STATUS   0x1206

#define CLOSE_NOT_OPEN 999
#define MAX_PATHS 256
#define LINK_SEARCH_DEPTH 6

struct path_list {
    int count;
    char *items[MAX_PATHS];
};

struct answer {
    jweak dms;
    int status;
    int errorno;
    struct answer *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t answered = PTHREAD_COND_INITIALIZER;
static int server_open;
static char friendly_name[256];
static struct path_list tops;
static struct path_list withdrawn;
static struct answer *answers;

/* ---- paths ---- */

/* The absolute path without links; a part that no longer exists is kept by name. */
static int canonical(const char *in, char *out)
{
    char buf[PATH_MAX];
    char parent[PATH_MAX];
    size_t len = strlen(in);
    char *slash;

    if (len == 0 || len >= sizeof(buf)) {
        return -1;
    }
    strcpy(buf, in);
    while (len > 1 && buf[len - 1] == '/') {
        buf[--len] = '\0';
    }
    if (realpath(buf, out) != NULL) {
        return 0;
    }
    slash = strrchr(buf, '/');
    if (slash == NULL || slash[1] == '\0') {
        return -1;
    }
    if (slash == buf) {
        strcpy(parent, "/");
    } else {
        *slash = '\0';
        if (canonical(buf, parent) != 0) {
            return -1;
        }
    }
    if (snprintf(out, PATH_MAX, "%s/%s", strcmp(parent, "/") == 0 ? "" : parent, slash + 1) >= PATH_MAX) {
        return -1;
    }
    return 0;
}

static int is_below(const char *path, const char *root)
{
    size_t len = strlen(root);
    if (strcmp(root, "/") == 0) {
        return 1;
    }
    return strncmp(path, root, len) == 0 && (path[len] == '/' || path[len] == '\0');
}

static int list_find(struct path_list *list, const char *path)
{
    int i;
    for (i = 0; i < list->count; i++) {
        if (strcmp(list->items[i], path) == 0) {
            return i;
        }
    }
    return -1;
}

static int list_add(struct path_list *list, const char *path)
{
    if (list_find(list, path) >= 0) {
        return 0;
    }
    if (list->count >= MAX_PATHS) {
        return -1;
    }
    list->items[list->count++] = strdup(path);
    return 0;
}

static void list_remove_at(struct path_list *list, int i)
{
    free(list->items[i]);
    list->items[i] = list->items[--list->count];
}

static void list_clear(struct path_list *list)
{
    while (list->count > 0) {
        list_remove_at(list, list->count - 1);
    }
}

/* Looks through dir (links not followed) for a link whose target holds path. */
static int reached_by_link(const char *dir, const char *path, int depth)
{
    DIR *d;
    struct dirent *e;
    char entry[PATH_MAX];
    char target[PATH_MAX];
    struct stat st;
    int found = 0;

    if (depth > LINK_SEARCH_DEPTH || (d = opendir(dir)) == NULL) {
        return 0;
    }
    while (!found && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) {
            continue;
        }
        if (snprintf(entry, sizeof(entry), "%s/%s", dir, e->d_name) >= (int) sizeof(entry)
                || lstat(entry, &st) != 0) {
            continue;
        }
        if (S_ISLNK(st.st_mode)) {
            found = realpath(entry, target) != NULL && is_below(path, target);
        } else if (S_ISDIR(st.st_mode)) {
            found = reached_by_link(entry, path, depth + 1);
        }
    }
    closedir(d);
    return found;
}

/* Whether the canonical path lies under a top container, through the links in it as they are now. */
static int under_top(const char *path)
{
    int i;
    for (i = 0; i < tops.count; i++) {
        if (is_below(path, tops.items[i]) || reached_by_link(tops.items[i], path, 0)) {
            return 1;
        }
    }
    return 0;
}

static int is_withdrawn(const char *path)
{
    int i;
    for (i = 0; i < withdrawn.count; i++) {
        if (is_below(path, withdrawn.items[i])) {
            return 1;
        }
    }
    return 0;
}

/* ---- answers for the receive thread ---- */

static void queue_answer(JNIEnv *env, jobject dms, int status, int errorno)
{
    struct answer *a = calloc(1, sizeof(*a));
    struct answer **tail = &answers;
    if (a == NULL) {
        return;
    }
    a->dms = (*env)->NewWeakGlobalRef(env, dms);
    a->status = status;
    a->errorno = errorno;
    while (*tail != NULL) {
        tail = &(*tail)->next;
    }
    *tail = a;
    pthread_cond_broadcast(&answered);
}

static struct answer **find_answer(JNIEnv *env, jobject dms)
{
    struct answer **a = &answers;
    while (*a != NULL && !(*env)->IsSameObject(env, (*a)->dms, dms)) {
        a = &(*a)->next;
    }
    return a;
}

/* ---- Java helpers ---- */

static int get_string(JNIEnv *env, jstring s, char *out, size_t size)
{
    const char *chars;
    if (s == NULL) {
        return -1;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return -1;
    }
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return 0;
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, int value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

/* Fills total and path of a DmsContatinerList or DmsContentProfile. */
static void set_list(JNIEnv *env, jobject obj, char **items, int count)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, count, string_class, NULL);
    int i;
    for (i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, items[i]));
    }
    set_int_field(env, obj, "total", count);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "path", "[Ljava/lang/String;"), array);
}

/* ---- DLNA profile of a file ---- */

static int read_head(const char *path, unsigned char *buf, size_t size)
{
    FILE *f = fopen(path, "rb");
    size_t n;
    if (f == NULL) {
        return -1;
    }
    n = fread(buf, 1, size, f);
    fclose(f);
    return (int) n;
}

/* Width and height from the first SOF segment of a JPEG. */
static int jpeg_size(const char *path, long *width, long *height)
{
    static unsigned char buf[1 << 16];
    int n = read_head(path, buf, sizeof(buf));
    int pos = 2;

    if (n < 4 || buf[0] != 0xFF || buf[1] != 0xD8) {
        return -1;
    }
    while (pos + 4 <= n) {
        unsigned char marker;
        int length;
        if (buf[pos] != 0xFF) {
            return -1;
        }
        marker = buf[pos + 1];
        if (marker == 0xFF) {
            pos++;
            continue;
        }
        if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
            pos += 2;
            continue;
        }
        if (marker == 0xD9 || marker == 0xDA) {
            return -1;
        }
        length = (buf[pos + 2] << 8) | buf[pos + 3];
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
            if (pos + 9 > n) {
                return -1;
            }
            *height = (buf[pos + 5] << 8) | buf[pos + 6];
            *width = (buf[pos + 7] << 8) | buf[pos + 8];
            return 0;
        }
        pos += 2 + length;
    }
    return -1;
}

/* Width and height from the IHDR chunk of a PNG. */
static int png_size(const char *path, long *width, long *height)
{
    static const unsigned char sig[8] = {0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    unsigned char buf[24];
    if (read_head(path, buf, sizeof(buf)) < 24 || memcmp(buf, sig, 8) != 0 || memcmp(buf + 12, "IHDR", 4) != 0) {
        return -1;
    }
    *width = ((long) buf[16] << 24) | (buf[17] << 16) | (buf[18] << 8) | buf[19];
    *height = ((long) buf[20] << 24) | (buf[21] << 16) | (buf[22] << 8) | buf[23];
    return 0;
}

static int ext_is(const char *ext, const char *names)
{
    char list[64];
    char *name;
    char *save = NULL;
    snprintf(list, sizeof(list), "%s", names);
    for (name = strtok_r(list, " ", &save); name != NULL; name = strtok_r(NULL, " ", &save)) {
        if (strcasecmp(ext, name) == 0) {
            return 1;
        }
    }
    return 0;
}

/* The DLNA profile name (DM_DLNA_PN_* in DM_Const) of a shared file, or "ERROR!". */
static const char *profile_of(const char *path)
{
    const char *slash = strrchr(path, '/');
    const char *ext = strrchr(slash != NULL ? slash : path, '.');
    long w, h;

    if (ext == NULL) {
        return "ERROR!";
    }
    if (ext_is(ext, ".jpg .jpeg .mpo")) {
        if (jpeg_size(path, &w, &h) != 0) {
            return "ERROR!";
        }
        if (w <= 640 && h <= 480) {
            return "JPEG_SM";
        }
        if (w <= 1024 && h <= 768) {
            return "JPEG_MED";
        }
        return (w <= 4096 && h <= 4096) ? "JPEG_LRG" : "ERROR!";
    }
    if (ext_is(ext, ".png")) {
        if (png_size(path, &w, &h) != 0) {
            return "ERROR!";
        }
        if (w <= 160 && h <= 160) {
            return "PNG_TN";
        }
        return (w <= 4096 && h <= 4096) ? "PNG_LRG" : "ERROR!";
    }
    if (ext_is(ext, ".mp3")) {
        return "MP3";
    }
    if (ext_is(ext, ".wav .pcm .l16")) {
        return "LPCM";
    }
    if (ext_is(ext, ".mp4 .3gp")) {
        return strstr(path, "/Music/") != NULL ? "AAC_ISO_320" : "AVC_MP4_BL_CIF15_AAC_520";
    }
    return "ERROR!";
}

/* ---- natives of Dms ---- */

#define DMS_NATIVE(name) Java_jp_co_welrirel_android_dlna_dms_lib_Dms_##name

JNIEXPORT jint JNICALL DMS_NATIVE(dms_1ready_1recvsocket)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    while (*find_answer(env, self) == NULL) {
        pthread_cond_wait(&answered, &lock);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL DMS_NATIVE(dms_1recv_1response)(JNIEnv *env, jobject self, jobject head)
{
    struct answer **slot;
    struct answer *a;
    int status = STATUS_IDLE;

    pthread_mutex_lock(&lock);
    slot = find_answer(env, self);
    a = *slot;
    if (a != NULL) {
        *slot = a->next;
        status = a->status;
        set_int_field(env, head, "errorno", a->errorno);
        (*env)->DeleteWeakGlobalRef(env, a->dms);
        free(a);
    }
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jint JNICALL DMS_NATIVE(open_1jni)(JNIEnv *env, jobject self, jobject info, jboolean refresh)
{
    jclass cls = (*env)->GetObjectClass(env, info);
    jfieldID field = (*env)->GetFieldID(env, cls, "friendlyName", "Ljava/lang/String;");
    int ret = 1;

    pthread_mutex_lock(&lock);
    if (!server_open) {
        friendly_name[0] = '\0';
        get_string(env, (jstring) (*env)->GetObjectField(env, info, field), friendly_name, sizeof(friendly_name));
        server_open = 1;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL DMS_NATIVE(close_1jni)(JNIEnv *env, jobject self)
{
    int ret = CLOSE_NOT_OPEN;
    pthread_mutex_lock(&lock);
    if (server_open) {
        server_open = 0;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Ends the daemon: closes the server and drops its content, non-zero when it was not open. */
JNIEXPORT jint JNICALL DMS_NATIVE(kill_1jni)(JNIEnv *env, jobject self)
{
    int ret = DMS_NATIVE(close_1jni)(env, self) == 0 ? 0 : 1;
    pthread_mutex_lock(&lock);
    list_clear(&tops);
    list_clear(&withdrawn);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL DMS_NATIVE(setTopContainerCancel_1jni)(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL DMS_NATIVE(checkCDS_1jni)(JNIEnv *env, jobject self, jint sec, jboolean running)
{
    pthread_mutex_lock(&lock);
    queue_answer(env, self, STATUS_CHECH_CDS, server_open ? 0 : 1);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL DMS_NATIVE(requestDMSStatus_1jni)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    queue_answer(env, self, STATUS_REQUEST_DMS_STATUS, server_open ? 0 : 1);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL DMS_NATIVE(setTopContainer_1jni)(JNIEnv *env, jobject self, jstring jpath, jstring title, jboolean refresh)
{
    char path[PATH_MAX];
    char real[PATH_MAX];
    struct stat st;
    int ret = 1;

    pthread_mutex_lock(&lock);
    if (server_open && get_string(env, jpath, path, sizeof(path)) == 0 && stat(path, &st) == 0
            && S_ISDIR(st.st_mode) && realpath(path, real) != NULL && list_add(&tops, real) == 0) {
        queue_answer(env, self, STATUS_SET_TOP_CONTAINER, 0);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL DMS_NATIVE(removeTopContainer_1jni)(JNIEnv *env, jobject self, jstring jpath)
{
    char path[PATH_MAX];
    char real[PATH_MAX];
    int i;
    int ret = 1;

    pthread_mutex_lock(&lock);
    if (get_string(env, jpath, path, sizeof(path)) == 0 && canonical(path, real) == 0
            && (i = list_find(&tops, real)) >= 0) {
        list_remove_at(&tops, i);
        queue_answer(env, self, STATUS_REMOVE_TOP_CONTAINER, 0);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL DMS_NATIVE(getTopContainerList_1jni)(JNIEnv *env, jobject self, jobject list)
{
    pthread_mutex_lock(&lock);
    set_list(env, list, tops.items, tops.count);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL DMS_NATIVE(addContent_1jni)(JNIEnv *env, jobject self, jstring jpath)
{
    char path[PATH_MAX];
    char real[PATH_MAX];
    int i;
    int ret = 1;

    pthread_mutex_lock(&lock);
    if (get_string(env, jpath, path, sizeof(path)) == 0 && realpath(path, real) != NULL && under_top(real)) {
        for (i = withdrawn.count - 1; i >= 0; i--) {
            if (is_below(withdrawn.items[i], real)) {
                list_remove_at(&withdrawn, i);
            }
        }
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL DMS_NATIVE(delContent_1jni)(JNIEnv *env, jobject self, jstring jpath)
{
    char path[PATH_MAX];
    char real[PATH_MAX];
    int ret = 1;

    pthread_mutex_lock(&lock);
    if (get_string(env, jpath, path, sizeof(path)) == 0 && canonical(path, real) == 0
            && under_top(real) && !is_withdrawn(real) && list_add(&withdrawn, real) == 0) {
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL DMS_NATIVE(getContentProfile_1jni)(JNIEnv *env, jobject self, jstring juri, jobject out)
{
    char uri[PATH_MAX + 2];
    char real[PATH_MAX];
    struct stat st;
    char *profile;
    int ret = 1;

    pthread_mutex_lock(&lock);
    if (server_open && get_string(env, juri, uri, sizeof(uri)) == 0 && strlen(uri) > 2
            && (strncmp(uri, "00", 2) == 0 || strncmp(uri, "01", 2) == 0)) {
        const char *path = uri + 2;
        const char *name = "ERROR!";
        if (realpath(path, real) != NULL && stat(real, &st) == 0 && S_ISREG(st.st_mode)
                && under_top(real) && !is_withdrawn(real)) {
            name = profile_of(path);
        }
        profile = (char *) name;
        set_list(env, out, &profile, 1);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}
