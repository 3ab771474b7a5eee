package org.newdawn.touchapi.updater;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog showing a change log
 */
class ChangeLogDialog extends JDialog {
	/**
	 * Create the change log dialog
	 * 
	 * @param content The content to show in the dialog
	 * @param listener The listener that will tell us when the dialog is closed
	 */
	public ChangeLogDialog(String content, final WindowListener listener) {
		super((Window) null,"Change Log");
		
		JPanel panel = new JPanel();
		panel.setLayout(null);
		
		JButton ok = new JButton("OK");
		ok.setBounds(150,245,100,25);
		panel.add(ok);
		
		JTextArea text = new JTextArea();
		text.setText(content);
		text.setEditable(false);
		
		JScrollPane pane = new JScrollPane(text);
		pane.setBounds(5,5,390,230);
		panel.add(pane);
		
		ok.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				
				listener.windowClosing(null);
			}
			
		});
		
		setContentPane(panel);
		setSize(400,300);
		setLocationRelativeTo(null);
	}
}
