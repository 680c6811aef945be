/*
 * Builds the rows of the voice list: each row shows a VoicePartsObject's description for the
 * user's gender and a play button. The adapter tracks the playing row through playVoiceName, the
 * voice file name, and playView, the lit button, so at most one button shows the on state. A click
 * moves the highlight and starts playback through VoiceManager with the adapter as VoiceCallback.
 * voiceFinishCallback clears both fields, and getView lights a recycled row's button again when
 * its file name matches playVoiceName.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.jalravan.utility.VoiceCallback;

public class DetailVoiceListAdapter extends ArrayAdapter<VoicePartsObject> implements VoiceCallback {

    DetailVoiceListActivity act;
    LayoutInflater inflater;
    int layoutId;
    View.OnClickListener clickListener;
    ImageButton playBtn;
    /**
     * Held as a field so the anonymous click listener can hand the adapter to VoiceManager,
     * because inside the listener "this" is the listener.
     */
    VoiceCallback callback;
    String playVoiceName;
    View playView;

    public DetailVoiceListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        callback = this;
        playVoiceName = null;
        playView = null;
    }

    public void setActivity(DetailVoiceListActivity activity) {
        this.act = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;

        if (convertView != null) {
            resultView = convertView;
        } else {
            resultView = inflater.inflate(layoutId, null);
        }

        TextView commentView;

        commentView = (TextView)resultView.findViewById(R.id.textComment);
        playBtn = (ImageButton)resultView.findViewById(R.id.btnPlay);
        LinearLayout voiceLayout = (LinearLayout)resultView.findViewById(R.id.voiceLayout);

        // Alternates row backgrounds: position 0 gives (0 + 1) % 2 == 1 and uses _01, position 1
        // uses _02, and so on.
        if ((position + 1) % 2 == 1) {
            voiceLayout.setBackgroundResource(R.drawable.bg_list_def_01);
        } else {
            voiceLayout.setBackgroundResource(R.drawable.bg_list_def_02);
        }

        final VoicePartsObject obj = getItem(position);

        // Rows are recycled, so the playing state is recomputed from the file name for the current
        // gender rather than kept in the view; the matching row's button becomes playView.
        if (playVoiceName != null && playVoiceName.equals(obj.getVoiceFileName(SettingManager.getInstance().getUserGender())) == true) {
            playBtn.setBackgroundResource(R.drawable.btn_voiceplayback_on);
            playView = playBtn;
        } else {
            playBtn.setBackgroundResource(R.drawable.btn_voiceplayback_off);
        }

        if (clickListener != null){
            clickListener = null;
        }

        // リスナーの切り替え
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously lit button is turned off first, so only the clicked button shows
                // the on state.
                if (playView != null) {
                    playView.setBackgroundResource(R.drawable.btn_voiceplayback_off);
                    playView = null;
                }

                v.setBackgroundResource(R.drawable.btn_voiceplayback_on);
                playView = v;

                // The file name is stored before playback starts, so rows drawn during playback
                // can find the playing item.
                playVoiceName = obj.getVoiceFileName(SettingManager.getInstance().getUserGender());
                VoiceManager.getInstance().voiePlay(act, playVoiceName, -1, callback);
            }
        };
        commentView.setText(obj.getFileDest(SettingManager.getInstance().getUserGender()));
        playBtn.setOnClickListener(clickListener);

        return resultView;
    }

    @Override
    public void voiceFinishCallback() {

        // Clearing both fields means no row shows the playing state at its next redraw.
        if (playView != null) {
            try {
                playView.setBackgroundResource(R.drawable.btn_voiceplayback_off);
            } catch (Exception e) {
            }
            playView = null;
            playVoiceName = null;
        }
    }
}
