package com.velrilio.dnewiztraffic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Receives push messages and turns them into an in-app broadcast, a sound, or a system
 * notification that opens LoginActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
  private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

  private NotificationUtils notificationUtils;


  
  @Override
  public void onCreate() {
      super.onCreate();
  }

  /**
   * Called when message is received.
   *
   * @param remoteMessage the received message
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
      Log.e(TAG, "From: " + remoteMessage.getFrom());

      if (remoteMessage == null)
          return;

      // Check if message contains a notification payload.
      if (remoteMessage.getNotification() != null) {
          Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
          // Notification payloads are only used while the app is in the foreground; see
          // handleNotification.
          handleNotification(remoteMessage.getNotification().getBody());
      }

      // Check if message contains a data payload.
      if (remoteMessage.getData().size() > 0) {
          Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

          try {
              // The data map itself becomes the JSON object, so a value with a comma, '=' or '"'
              // arrives whole. If that throws, the rebuild below is tried.
              handleDataMessage(new JSONObject(remoteMessage.getData()));

          } catch (Exception e) {
              e.printStackTrace();
              // the map's toString() is "{k=v, ...}", so rebuild it as JSON and retry
              try {
				// Second attempt. A failure here is only logged, so the message produces no
				// notification.
				String jsonStr = convertToValidJSON(remoteMessage.getData().toString());
				Log.d(TAG, "Valid jsonStr: " +jsonStr);
				handleDataMessage(new JSONObject(jsonStr));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
              
          }
      }
  }
  
  /**
   * Rebuilds a Map.toString() string as a JSON object with every value quoted. For example,
   * "{message=Hi, title=X}" becomes {"message":"Hi","title":"X"}.
   */
  private String convertToValidJSON(String invalid) throws Exception{
  		String valid = "{";
  		invalid = invalid.replace("{", "");
  		invalid = invalid.replace("}", "");
  		String[] pairs = invalid.split(",");
  		for(String pair: pairs){
  			String[] parts = pair.split("=");
  			for(int i = 0; i < parts.length; i++){
  				// Splitting on "=" alternates key, value, so even positions become keys and odd
  				// positions become values.
  				if(i%2==0){
  					valid +="\"" + parts[i].trim() + "\":";
  				}else{
  					valid +="\"" + parts[i].trim() + "\",";
  				}
  			}
  		}
  		// Drops the trailing comma and closes the object. If nothing was appended, the result
  		// stays "{" with no closing brace.
  		if(valid.endsWith(",")){
  			valid = valid.substring(0, valid.length() - 1) + "}";
  		}
  		return valid;
  }

  /**
   * Does nothing while the app is in the background.
   */
  private void handleNotification(String message) {
      if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
          // app is in foreground, broadcast the push message
          Intent pushNotification = new Intent("pushNotification");
          // Receivers must register for the action "pushNotification" and read the extra
          // "message".
          pushNotification.putExtra("message", message);
          LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
          
          // play notification sound
          NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
          notificationUtils.playNotificationSound();
      }
  }
	
	
	
  /**
   * A notification is shown only if the payload has a "message" key. Otherwise the JSONException
   * is caught and nothing is shown.
   */
  private void handleDataMessage(JSONObject json) {
	
	  Log.d(TAG, "push json: " + json.toString());
	
	  try {
		  String message = json.getString("message");
       // The message text is passed as the notification title, and tapping the notification opens
       // LoginActivity.
       Intent resultIntent = new Intent(this, LoginActivity.class);
       showNotificationMessage(getApplicationContext(), message, resultIntent);
	
	  } catch (Exception e) {
		  e.printStackTrace();
	}
  }




  /**
   * Showing notification with text only
   */
  private void showNotificationMessage(Context context, String title, Intent intent) {
	  
      notificationUtils = new NotificationUtils(context);
       // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK. The target activity
       // then starts in a fresh task.
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
               Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // A null image URL gives the text-only form.
      notificationUtils.showNotificationMessage(title, intent, null);
  }

  /**
   * Showing notification with text and image
   */
  private void showNotificationMessageWithBigImage(Context context, String title, Intent intent, String imageUrl) {
	  
      notificationUtils = new NotificationUtils(context);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_CLEAR_TASK);
      notificationUtils.showNotificationMessage(title, intent, imageUrl);
  }
}
