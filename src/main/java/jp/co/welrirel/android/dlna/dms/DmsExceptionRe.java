package jp.co.welrirel.android.dlna.dms;

class DmsExceptionRe extends Exception{
    private static final long serialVersionUID = 1;
    public String errMsg = null;

    public DmsExceptionRe(String msg){
        this.errMsg = msg;
    }
}
