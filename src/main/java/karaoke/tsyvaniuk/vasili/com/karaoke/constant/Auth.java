/*
 * Scope list handed to the Google account credential in UploadService before each upload.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.constant;

import com.google.api.services.youtube.YouTubeScopes;

/**
 * OAuth scopes the Google account credential asks for: reading the profile and uploading to the
 * user's YouTube channel.
 */
public class Auth {
    public static final String[] SCOPES = {"profile", YouTubeScopes.YOUTUBE, YouTubeScopes.YOUTUBE_UPLOAD};
}
