// Stand-in for Play services' GoogleApiClient: a connection to one API, answered through the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient
{
    private Object _options;
    private ConnectionCallbacks _connectionCallbacks;
    private boolean _connecting;
    private boolean _connected;

    public Object getOptions()
    {
        return _options;
    }

    /**
     * Always succeeds: onConnected runs on the main looper with null hint unless disconnect came
     * first; the real client can fail or suspend, which this stub never reports.
     */
    public void connect()
    {
        _connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (_connecting)
                {
                    _connected = true;
                    _connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect()
    {
        _connecting = false;
        _connected = false;
    }

    public boolean isConnected()
    {
        return _connected;
    }

    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder
    {
        private final GoogleApiClient _client = new GoogleApiClient();

        public Builder(Context context)
        {
        }

        public <O> Builder addApi(Api<O> api, O options)
        {
            _client._options = options;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            _client._connectionCallbacks = callbacks;
            return this;
        }

        public GoogleApiClient build()
        {
            return _client;
        }
    }
}
