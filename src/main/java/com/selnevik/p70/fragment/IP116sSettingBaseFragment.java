package com.selnevik.p70.fragment;

import com.selnevik.event.SendMessage;
import com.selnevik.utils.EventBusFactory;

/**
 * Base of the device settings pages: they use the host's title bar and talk to the current device
 * over the push channel.
 */
public class IP116sSettingBaseFragment extends IP116sBaseFragment {

    // Asks the device for its Wi-Fi scan; it answers with message.response.scan_result_array.
    private static final String GET_WIFI_LIST = "{\"message\":{\"request\":\"scan_result_array\"}}";

    // The page then puts its own title and back button on the bar.
    public void setActionTitle() {
        showActionTitle();
    }

    public void sendGetWiFiList_H() {
        EventBusFactory.postEvent(new SendMessage(getCache().getIP116DeviceId(), GET_WIFI_LIST));
    }
}
