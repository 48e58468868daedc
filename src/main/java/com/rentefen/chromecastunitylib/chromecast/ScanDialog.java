/*
 * Shows a full-screen dialog in one of two modes, chosen at creation. When shouldDisconnect is
 * false, it lists routes from the connection manager's router and refreshes the list on resume and
 * whenever the manager reports SCANNING. Tapping a route selects it and closes the dialog. When
 * shouldDisconnect is true, it shows the connected device's name, a volume slider tied to the
 * manager's volume and a disconnect button. newInstance must be used to create it, because the
 * manager is set there and kept through the retained instance.
 */
package com.rentefen.chromecastunitylib.chromecast;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.chromecast.CastConnectionManager;
import com.rentefen.chromecastunitylib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ScanDialog extends DialogFragment implements AdapterView.OnItemClickListener, Observer
{
    private final static String TAG = ScanDialog.class.getSimpleName();

    private List<MediaRouter.RouteInfo> _devices;
    private DeviceListAdapter _devicesAdapter;
    private CastConnectionManager _castConnectionManager;
    /**
     * This is true only between onResume and onPause, and refreshRoutes does nothing while it is
     * false, so observer updates that arrive while paused are dropped.
     */
    private boolean _attached;
    /**
     * This selects the mode. _devices and _devicesAdapter are created only when it is false.
     */
    private boolean _shouldDisconnect;
    private String _deviceName;

    public static ScanDialog newInstance(CastConnectionManager castConnectionManager, boolean shouldDisconnect, String deviceName)
    {
        ScanDialog dialog = new ScanDialog();
        dialog.setCastConnectionManager(castConnectionManager);
        dialog.setShouldDisconnect(shouldDisconnect);
        dialog.setDeviceName(deviceName);
        // Kept when the activity is recreated, as the manager cannot be saved in arguments.
        dialog.setRetainInstance(true);
        return dialog;
    }

    public void setShouldDisconnect(boolean shouldDisconnect)
    {
        _shouldDisconnect = shouldDisconnect;
    }

    public void setCastConnectionManager(CastConnectionManager castConnectionManager)
    {
        _castConnectionManager = castConnectionManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // requestFeature has to run before the dialog gets its content view, so it is done while
        // the dialog is being created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Copying the current attributes before setting the size keeps the window's other settings
        // while making it fill the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.dialog_scan, container, false);
        View disconnectBtn = root.findViewById(R.id.btn_disconnect);
        ListView listView = root.findViewById(R.id.list_devices);
        TextView title = root.findViewById(R.id.title);
        if (_shouldDisconnect) {
            disconnectBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _castConnectionManager.disconnect();
                    dismiss();
                }
            });
            listView.setVisibility(View.GONE);
            title.setText(_deviceName);
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cast_dark, 0, 0, 0);

            SeekBar seekBar = root.findViewById(R.id.sb_cast_volume);
            // Volume is on a 0–1 scale and the slider shows it times 100. For example, 0.37 shows
            // as 37, and dragging the slider to 50 sets 0.5.
            seekBar.setProgress((int)Math.round(_castConnectionManager.getVolume() * 100));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // setProgress above also fires this callback. Checking fromUser keeps that
                    // initial value from being written back to the manager.
                    if (fromUser) {
                        _castConnectionManager.setVolume(progress / 100d);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
        } else {
            // This list is shared with the adapter, and refreshRoutes fills it in place.
            _devices = new ArrayList<>();
            _devicesAdapter = new DeviceListAdapter(inflater, _devices);
            listView.setOnItemClickListener(this);
            listView.setAdapter(_devicesAdapter);
            disconnectBtn.setVisibility(View.GONE);
            View volumeContainer = root.findViewById(R.id.volume_container);
            volumeContainer.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        _attached = true;
        // The observer is registered only in list mode, and onPause removes it under the same
        // condition. Refreshing right away shows the current routes without waiting for the next
        // SCANNING update.
        if (!_shouldDisconnect) {
            _castConnectionManager.addObserver(this);
            refreshRoutes();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        _attached = false;
        if (!_shouldDisconnect) {
            _castConnectionManager.deleteObserver(this);
        }
    }

    @Override
    public void onDestroyView()
    {
        // On recreation the kept instance's old dialog is only closed; its late dismiss message
        // would otherwise remove the fragment along with the new dialog.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter's getItem already applies the one-entry offset, so the tapped position is
        // passed on unchanged.
        _castConnectionManager.getRouter().selectRoute(_devicesAdapter.getItem(position));
        dismiss();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The observed data is assumed to be a ConnectionState. Only SCANNING triggers a refresh.
        switch ((CastConnectionManager.ConnectionState)data)
        {
            case SCANNING:
                refreshRoutes();
                break;
            default:
                break;
        }
    }

    public void setDeviceName(String deviceName)
    {
        _deviceName = deviceName;
    }
    /**
     * The guard keeps this from touching _devices in disconnect mode, where the list is never
     * created, and from refreshing while the dialog is paused. The list is cleared and refilled
     * with every route the router reports.
     */
    public void refreshRoutes()
    {
        if (_attached && !_shouldDisconnect)
        {
            _devices.clear();
            _devices.addAll(_castConnectionManager.getRouter().getRoutes());
            _devicesAdapter.notifyDataSetChanged();
        }
    }
}
