/*
 * Callback interface for results of listing, searching and fetching one DM_Object, and for the
 * steps of upload and download content. The upload and download callbacks name their stream by an
 * int handle. Read and seek results also report a count or offset.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public interface DmpListener {
	void onGetObjectList(int errorno, DM_Object[] dmObject, int numberReturned, int totalMatches);
    void onSearchObjectList(int errorno, DM_Object[] dmObject, int numberReturned, int totalMatches);
    void onGetObject(int errorno, DM_Object dmObject);
    void onUpOpenContent(int handle, int size);
    void onUpWriteContent(int handle, int dummy_size);
    void onUpDestroyObject(int errorno);
    void onUpCreateContainer(int errorno);
    void onDownOpenContent(int handle, String[] resourceString, int numberReturned, String contentType, int size);
    void onDownReadContent(int handle, byte[] data, int numberRead);
    void onDownSeekContent(int handle, int offset, int whence, int resultOffset);
}
