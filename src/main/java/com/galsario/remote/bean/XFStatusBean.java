/*
 * Pairs a native status code with an error code. XFSession dispatches on the status and reads the
 * error code only for error reports. The no-argument constructor sets both to zero.
 */
package com.galsario.remote.bean;

public class XFStatusBean {
    
    private int mStatus;
    private int mError;
    
    public XFStatusBean() {
        mStatus = 0;
        mError = 0;
    }
    
    public XFStatusBean(int aStatus, int aError) {
        mStatus = aStatus;
        mError = aError;
    }
    
    public int getStatus() {
        return mStatus;
    }
    
    public void setStatus(int aStatus) {
        mStatus = aStatus;
    }
    
    public int getErrorCode() {
        return mError;
    }
    
    public void setErrorCode(int aError) {
        mError = aError;
    }
}
