// Stand-in for Firebase's Unity messaging activity: a plain Unity player activity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * This is a plain Unity activity here; Firebase's class also forwards new intents to its messaging
 * service.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
