/*
 * Checked exception that keeps its text in the public errMsg field rather than in the superclass
 * message.
 */
package jp.co.welrirel.android.dlna.dms;

class DmsException extends Exception{
    private static final long serialVersionUID = 1;
    public String errMsg = null;

    public DmsException(String msg){
        this.errMsg = msg;
    }
}
