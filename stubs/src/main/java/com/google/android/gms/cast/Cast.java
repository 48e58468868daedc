// Stand-in for Play services' Cast API and the Cast device it talks to: app launch and device volume.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.UUID;

public final class Cast
{
    public static final Api<CastOptions> API = new Api<>();
    public static final CastApi CastApi = new CastApi();

    public static class CastApi
    {
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId)
        {
            // applicationId is ignored in this stub: any connected client gets success and a new
            // random session id at once, while Play services asks the device to launch that app.
            if (!client.isConnected())
                return new PendingResult<>(new ApplicationConnectionResult(new Status(8, "Not connected"), null));
            return new PendingResult<>(new ApplicationConnectionResult(new Status(0, null), UUID.randomUUID().toString()));
        }

        public double getVolume(GoogleApiClient client)
        {
            return ((CastOptions) client.getOptions())._device._volume;
        }

        public void setVolume(GoogleApiClient client, double volume) throws IOException
        {
            CastOptions options = (CastOptions) client.getOptions();
            options._device._volume = volume;
            // The listener hears the change at once here; Play services reports it when the
            // device's status update arrives.
            options._listener.onVolumeChanged();
        }
    }

    public static final class CastOptions
    {
        private final CastDevice _device;
        private final Listener _listener;

        private CastOptions(CastDevice device, Listener listener)
        {
            _device = device;
            _listener = listener;
        }

        public static Builder builder(CastDevice device, Listener listener)
        {
            return new Builder(new CastOptions(device, listener));
        }

        public static final class Builder
        {
            private final CastOptions _options;

            private Builder(CastOptions options)
            {
                _options = options;
            }

            public CastOptions build()
            {
                return _options;
            }
        }
    }

    public abstract static class Listener
    {
        public void onVolumeChanged()
        {
        }
    }

    public static class ApplicationConnectionResult implements Result
    {
        private final Status _status;
        private final String _sessionId;

        ApplicationConnectionResult(Status status, String sessionId)
        {
            _status = status;
            _sessionId = sessionId;
        }

        public Status getStatus()
        {
            return _status;
        }

        public String getSessionId()
        {
            return _sessionId;
        }
    }
}
