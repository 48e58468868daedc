// Stand-in for Play services' PendingResult: hands a call's result to its callback through the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
    private final R _result;

    public PendingResult(R result)
    {
        _result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResult(_result);
            }
        });
    }
}
