/*
 * Holds the four numbers that describe an audio format: sample rate, sample bits, frame size and
 * channel count. The empty constructor leaves every field at zero for the setters to fill. The
 * second constructor takes all four at once, and no value is checked.
 */
package com.galsario.remote.bean;

public class AudioFormatBean
{
	private int sampleRate;
	private int sampleBits;
	private int frameSize;
	private int channels;
	
	public AudioFormatBean(){
		
	}
	public AudioFormatBean(int sampleRate, int sampleBits, int frameSize, int channels){
		this.sampleRate = sampleRate;
		this.sampleBits = sampleBits;
		this.frameSize  = frameSize;
		this.channels   = channels;
	}
	
	public int getSampleRate() {
		return sampleRate;
	}
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	public int getSampleBits() {
		return sampleBits;
	}
	public void setSampleBits(int sampleBits) {
		this.sampleBits = sampleBits;
	}
	public int getFrameSize() {
		return frameSize;
	}
	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}
	public int getChannels() {
		return channels;
	}
	public void setChannels(int channels) {
		this.channels = channels;
	}
}
