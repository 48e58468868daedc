// Stand-in for Play services' Status: a call's status code (0 is success) and message.
package com.google.android.gms.common.api;

public class Status
{
    private final int _statusCode;
    private final String _statusMessage;

    public Status(int statusCode, String statusMessage)
    {
        _statusCode = statusCode;
        _statusMessage = statusMessage;
    }

    public int getStatusCode()
    {
        return _statusCode;
    }

    public String getStatusMessage()
    {
        return _statusMessage;
    }

    public boolean isSuccess()
    {
        return _statusCode == 0;
    }
}
