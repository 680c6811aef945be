/*
 * Declares one no-argument callback that implementers supply to receive a finish notification.
 */
package jp.jalravan.utility;

public interface VoiceCallback {
	public void voiceFinishCallback();
}
