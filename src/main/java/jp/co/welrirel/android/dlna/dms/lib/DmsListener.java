/*
 * Callbacks that the Dms receive thread invokes, each with the errorno from the reply header.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public interface DmsListener {
    void    onCheckCDS(int erno);
    void    onSetTopContainer(int erno);
    void    onRemoveTopContainer(int erno);
}
