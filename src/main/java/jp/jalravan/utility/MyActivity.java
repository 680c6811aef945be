/*
 * Base activity whose onCreate applies three protected settings: full screen without a title, a
 * portrait or landscape lock, and volume keys routed to the music stream. Subclasses must set the
 * fields before this onCreate runs, for example in their constructor.
 */
package jp.jalravan.utility;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MyActivity extends Activity {

    public enum SCREEN_ORIENTATION {PORTRAIT, LANDSCAPE,};

    protected boolean mFullScreenFlag = false;
    protected boolean mMediaVolumeCtrlFlag = false;
    protected SCREEN_ORIENTATION mScreenOrientation = SCREEN_ORIENTATION.PORTRAIT;

    @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if(mFullScreenFlag){
          //全画面化
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          // Window features must be requested before content is set, which is why this runs in the
          // base onCreate.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
      }

      // 画面の向き
      try{
          // An IllegalStateException from the request is swallowed, leaving the orientation
          // unlocked while creation goes on.
          if(mScreenOrientation == SCREEN_ORIENTATION.PORTRAIT){
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }else{
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
      }catch(IllegalStateException ise){

      }


      // メディア用にボリューム制御
      if(mMediaVolumeCtrlFlag){
    	  setVolumeControlStream(AudioManager.STREAM_MUSIC);
      }
   }
}
