/*
 * Declares the callbacks a game implements. It receives a GameContext in setup, frame updates and
 * drawing, pointer down, up, alternate-press and drag events, and control presses by integer code.
 * It also supplies debug text and accepts typed codes.
 */
package org.newdawn.touchapi;

public interface Game {
	/**
	 * Control codes are distinct integers from 1 to 25. F5 to F9 follow STATS rather than F4, so
	 * key order and value order differ.
	 */
	final static int BACK = 1; 
	final static int CURSOR_LEFT = 2; 
	final static int CURSOR_RIGHT = 3; 
	final static int CURSOR_UP = 4;
	final static int CURSOR_DOWN = 5;
	final static int F1 = 6;
	final static int F2 = 7;
	final static int F3 = 8;
	final static int F4 = 9;
	final static int SELECT = 10;
	final static int SPACE = 11;
	final static int TOGGLE = 12;
	final static int TARGET = 13;
	final static int DELETE = 14;
	final static int OPTIONS = 15;
	final static int MAP = 16;
	final static int INVENT = 17;
	final static int MAIN = 18;
	final static int STATS = 19;
	final static int F5 = 20;
	final static int F6 = 21;
	final static int F7 = 22;
	final static int F8 = 23;
	final static int F9 = 24;
	final static int PET = 25;
	
	void setup(GameContext info);
	void update();
	void draw();
	
	void mouseDown(int oldx, int oldy);
	void mouseUp(int oldx1, int oldy);
	void mouseAltPressed(int oldx, int oldy);
	/**
	 * A drag carries both the earlier and the current pointer position.
	 */
	void mouseDragged(int oldx1,int oldy1,int newx,int newy);

	boolean controlPressed(int control);
	void deactivate();
	String getDebugContent();
	
	void inputCode(String code);
	boolean updateAgain();
}
