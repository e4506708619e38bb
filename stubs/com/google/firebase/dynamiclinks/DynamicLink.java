// Stand-in for a Firebase Dynamic Link: the long form https://<domain>/?link=<link>&amv=<minimum version>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private String domain;
        private AndroidParameters android;
        private Uri link;

        public Builder setDomainUriPrefix(String domainPrefix) {
            domain = domainPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters params) {
            android = params;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /**
         * Unlike Firebase, this neither checks that a domain was set nor adds the apn package-name
         * parameter to the long link.
         */
        public DynamicLink buildDynamicLink() {
            Uri.Builder b = new Uri.Builder().scheme("https").encodedAuthority(domain).path("/")
                    .appendQueryParameter("link", String.valueOf(link));
            if (android != null) b.appendQueryParameter("amv", String.valueOf(android.minimumVersion));
            return new DynamicLink(b.build());
        }
    }

    public static class AndroidParameters {
        final int minimumVersion;

        AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int version) {
                minimumVersion = version;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }
}
