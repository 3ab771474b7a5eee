package org.newdawn.touchquest.game;

import org.newdawn.touchapi.GameContext;
import org.newdawn.touchapi.Image;
import org.newdawn.touchquest.data.Model;

/**
 * A dialog that can be used to ask the user how many of
 * something they would like to do.
 *
 */
public class CountDialog extends Dialog implements DialogListener {
	/** The current selected count */
	private int count = 1;
	/** The maximum count */
	private int max;

	/** The proxy listener */
	private DialogListener proxyListener;
	/** The game this screen is associated with */
	private TouchQuest game;
	/** True if the items should be added to a sell pile */
	private boolean sellMode;

	/**
	 * Create a new count dialog
	 *
	 * @param game The game to handle events
	 * @param name The name of the dialog
	 * @param text The contents of the diaog
	 * @param face The picture to show on the dialog
	 * @param listener The listener that does somethingwhen the user hits OK
	 * @param max The maxmium number you can select
	 * @param sellMode True if the selected items go on the sell pile
	 */
	public CountDialog(TouchQuest game, String name, String text, int face, DialogListener listener, int max, boolean sellMode) {
		// The options are 0 for OK, 1 for ALL or MAX, and 2 for Cancel. The dialog listens to
		// itself so it can handle option 1 before the proxy sees anything.
		super(name, text, new String[] {"OK",sellMode ? "ALL" : "MAX" ,"Cancel"}, face, null);
		setListener(this);
		persist();

		this.sellMode = sellMode;
		this.game = game;
		this.max = max;
		proxyListener = listener;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Dialog#renderContent(org.newdawn.touchapi.GameContext)
	 */
	public void renderContent(GameContext context) {
		super.renderContent(context);

		context.drawString(""+count, 230-(Images.BIG_FONT.getWidth(""+count) / 2), 176, Images.BIG_FONT, 0xffffff);

		context.fillRect(101,184,270,35,0x666666);
		context.fillRect(105,188,27,27,0xaaaaaa);
		context.fillRect(341,188,27,27,0xaaaaaa);

		context.drawString("-",114,206, Images.FONT, 0xffffff);
		context.drawString("+",350,206, Images.FONT, 0xffffff);

		context.fillRect(140,200,194,4,0xffffff);
		// This is the knob's fraction of the track. For example, a count of 5 with a max of 10
		// puts the knob at x=136+93=229.
		float pos = (float) count / max;
		context.fillRect(136+(int) (pos * 186),190,12,24,0xaaaaaa);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Dialog#getFaceImage(int)
	 */
	protected Image getFaceImage(int index) {
		return Images.ITEMS.getImage(getFace());
	}

	/**
	 * Get the count we've accumlated
	 *
	 * @return The count we've collected
	 */
	public int getCount() {
		return count;
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.DialogListener#optionSelected(org.newdawn.touchquest.game.Dialog, java.lang.String, int)
	 */
	public void optionSelected(Dialog dialog, String selected, int index) {
		// ALL or MAX sets the count to max and is not passed on to the proxy listener.
		if (index == 1) {
			count = max;
			return;
		}
		if (index == 2) {
			// Cancel sets the count to 0 before forwarding, so getCount() returns 0.
			count = 0;
		}
		proxyListener.optionSelected(this, selected, index);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Dialog#mousePressed(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int, int)
	 */
	public boolean mousePressed(TouchQuest quest, Model model, int x, int y) {
		// The - and + buttons respond within 19 pixels of (120,213) and (356,213). The count is
		// kept within 0 to max.
		int dx = Math.abs(x - (120));
		int dy = Math.abs(y - (213));

		if ((dx < 20) && (dy < 20)) {
			count--;
			if (count < 0) {
				count = 0;
			}
		} else {
			dx = Math.abs(x - (356));
			dy = Math.abs(y - (213));

			if ((dx < 20) && (dy < 20)) {
				count++;
				if (count > max) {
					count = max;
				}
			} else {
				// Taps away from both buttons are treated as a drag on the slider.
				mouseDragged(game, model, x, y);
			}

		}

		// The parent still gets the press, so the option buttons keep working.
		return super.mousePressed(quest, model, x, y);
	}

	/* (non-Javadoc)
	 * @see org.newdawn.touchquest.game.Dialog#mouseDragged(org.newdawn.touchquest.game.TouchQuest, org.newdawn.touchquest.data.Model, int, int)
	 */
	public void mouseDragged(TouchQuest game, Model model, int x, int y) {
		if ((y > 184) && (y < 220) && (x >= 140)) {
			int p = (x-140);
			if (p <= 182) {
				// x from 140 to 322 sets the count, with the fraction capped at 1 past 178 pixels.
				// For example, with a max of 20, x=229 gives 89/178=0.5, which is 10.
				float pos = p / 178.0f;
				if (pos > 1.0f) {
					pos = 1.0f;
				}

				count = (int) (pos * max);
			}
		}
	}

}
