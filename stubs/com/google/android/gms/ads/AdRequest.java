// Plain stand-in for Google Mobile Ads' AdRequest: remembers the test device ids it was built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {
    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) { this.testDevices = Collections.unmodifiableList(testDevices); }

    public List<String> getTestDevices() { return testDevices; }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder() {}

        public Builder addTestDevice(String deviceId) { testDevices.add(deviceId); return this; }

        public AdRequest build() { return new AdRequest(new ArrayList<>(testDevices)); }
    }
}
