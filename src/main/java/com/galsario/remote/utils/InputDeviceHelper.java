package com.galsario.remote.utils;

public class InputDeviceHelper {
	/** The input source has buttons or keys. */
	private static final int SOURCE_CLASS_BUTTON = 0x00000001;

	/** The input source has a pointing device associated with a display. */
	private static final int SOURCE_CLASS_POINTER = 0x00000002;

	/** The input source has a cursor whose position is relative to its previous position. */
	private static final int SOURCE_CLASS_TRACKBALL = 0x00000004;

	/** The input source has an absolute position. */
	private static final int SOURCE_CLASS_POSITION = 0x00000008;

	/** The input source is a joystick. */
	private static final int SOURCE_CLASS_JOYSTICK = 0x00000010;

	/** The input source is a keyboard. */
	private static final int SOURCE_KEYBOARD = 0x00000100 | SOURCE_CLASS_BUTTON;

	/** The input source is a navigation device. */
	private static final int SOURCE_DPAD = 0x00000200 | SOURCE_CLASS_BUTTON;

	/** The input source is a game pad. */
	private static final int SOURCE_GAMEPAD = 0x00000400 | SOURCE_CLASS_BUTTON;

	/** The input source is a touch screen. */
	private static final int SOURCE_TOUCHSCREEN = 0x00001000 | SOURCE_CLASS_POINTER;

	/** The input source is a mouse. */
	private static final int SOURCE_MOUSE = 0x00002000 | SOURCE_CLASS_POINTER;

	/** The input source is a trackball. */
	private static final int SOURCE_TRACKBALL = 0x00010000 | SOURCE_CLASS_TRACKBALL;

	/** The input source is a touch pad. */
	private static final int SOURCE_TOUCHPAD = 0x00100000 | SOURCE_CLASS_POSITION;

	/** The input source is a joystick. */
	private static final int SOURCE_JOYSTICK = 0x01000000 | SOURCE_CLASS_JOYSTICK;

	/**
	 * True only when every bit of targetSource is set in source, so SOURCE_KEYBOARD (0x101) needs
	 * both its device bit and SOURCE_CLASS_BUTTON. A targetSource of 0 always matches.
	 */
	public static final boolean isSource(int source, int targetSource) {
		return (source & targetSource) == targetSource;
	}

	/**
	 * Lists every constant whose bits are all present, each followed by a space. Since device
	 * constants include their class bit, a keyboard source 0x101 gives "SOURCE_CLASS_BUTTON
	 * SOURCE_KEYBOARD ".
	 */
	public static final String getSourceString(int source) {
		StringBuilder buffer = new StringBuilder();

		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_CLASS_BUTTON, "SOURCE_CLASS_BUTTON");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_CLASS_POINTER, "SOURCE_CLASS_POINTER");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_CLASS_TRACKBALL, "SOURCE_CLASS_TRACKBALL");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_CLASS_POSITION, "SOURCE_CLASS_POSITION");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_CLASS_JOYSTICK, "SOURCE_CLASS_JOYSTICK");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_KEYBOARD, "SOURCE_KEYBOARD");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_DPAD, "SOURCE_DPAD");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_GAMEPAD, "SOURCE_GAMEPAD");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_TOUCHSCREEN, "SOURCE_TOUCHSCREEN");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_MOUSE, "SOURCE_MOUSE");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_TRACKBALL, "SOURCE_TRACKBALL");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_TOUCHPAD, "SOURCE_TOUCHPAD");
		appendSourceDescriptionIfApplicable(buffer, source, SOURCE_JOYSTICK, "SOURCE_JOYSTICK");
		
		// Empty only when no listed class or device pattern fully matched, e.g. source 0.
		return (buffer.length() != 0) ? buffer.toString() : "SOURCE_UNKNOWN";
	}

	private static void appendSourceDescriptionIfApplicable(StringBuilder description, int source, int targetSource, String sourceName) {
		if (isSource(source, targetSource)) {
			description.append(sourceName).append(" ");
		}
	}
}
