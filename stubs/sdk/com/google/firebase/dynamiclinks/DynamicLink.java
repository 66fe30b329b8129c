// Stand-in for Firebase Dynamic Links' DynamicLink and its builder: buildDynamicLink makes the
// long link on the domain prefix from the set parameters (link, apn, utm_*);
// buildShortDynamicLink makes a short link on the same domain whose path is a hash of the long
// link.
package com.google.firebase.dynamiclinks;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        private static final int SUFFIX_LENGTH = 17;

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private GoogleAnalyticsParameters googleAnalyticsParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            this.googleAnalyticsParameters = googleAnalyticsParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || link == null) {
                throw new IllegalArgumentException("Dynamic link needs a domain URI prefix and a link");
            }
            Uri prefix = Uri.parse(domainUriPrefix);
            Uri.Builder builder = prefix.buildUpon();
            if (TextUtils.isEmpty(prefix.getPath())) {
                builder.path("/");
            }
            builder.appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null) {
                builder.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (googleAnalyticsParameters != null) {
                appendIfSet(builder, "utm_source", googleAnalyticsParameters.source);
                appendIfSet(builder, "utm_medium", googleAnalyticsParameters.medium);
                appendIfSet(builder, "utm_campaign", googleAnalyticsParameters.campaign);
            }
            return new DynamicLink(builder.build());
        }

        private static void appendIfSet(Uri.Builder builder, String key, String value) {
            if (value != null) {
                builder.appendQueryParameter(key, value);
            }
        }

        /**
         * Builds the short link on the device, with no call to a link service: unlike the real
         * method, which asks Firebase to shorten the link and finishes later, the task returned
         * here has already completed. The short link keeps the long link's scheme and host, and
         * its path is the 17-character hash suffix. So the same long link always gives the same
         * short link, and the link itself cannot be recovered from that path.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri longUri;
            try {
                longUri = longLink != null ? longLink : buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            String suffix = hashSuffix(longUri.toString());
            if (suffix == null) {
                return Tasks.forException(new IllegalStateException("SHA-256 is not available"));
            }
            final Uri shortLink = new Uri.Builder().scheme(longUri.getScheme())
                    .encodedAuthority(longUri.getEncodedAuthority()).path(suffix).build();
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            ShortDynamicLink result = new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            };
            return Tasks.forResult(result);
        }

        /** The first SUFFIX_LENGTH base-62 digits of the SHA-256 of the text. */
        private static String hashSuffix(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                BigInteger number = new BigInteger(1, digest);
                BigInteger base = BigInteger.valueOf(ALPHABET.length());
                StringBuilder suffix = new StringBuilder();
                while (suffix.length() < SUFFIX_LENGTH) {
                    BigInteger[] divided = number.divideAndRemainder(base);
                    suffix.append(ALPHABET.charAt(divided[1].intValue()));
                    number = divided[0];
                }
                return suffix.toString();
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
    }

    public static final class AndroidParameters {
        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            /** For the calling app: its package is the name of its process. */
            public Builder() {
                this.packageName = Application.getProcessName();
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        private final String source;
        private final String medium;
        private final String campaign;

        private GoogleAnalyticsParameters(Builder builder) {
            this.source = builder.source;
            this.medium = builder.medium;
            this.campaign = builder.campaign;
        }

        public static final class Builder {
            private String source;
            private String medium;
            private String campaign;

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setMedium(String medium) {
                this.medium = medium;
                return this;
            }

            public Builder setCampaign(String campaign) {
                this.campaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(this);
            }
        }
    }
}
