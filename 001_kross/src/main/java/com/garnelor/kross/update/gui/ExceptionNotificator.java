/*
 * Reports a failed update to the user in a modal Swing error dialog that shows the exception
 * message and asks for a manual restart.
 */
package com.garnelor.kross.update.gui;

import javax.swing.JOptionPane;

public class ExceptionNotificator {

	
	public static void notificateAPIException(Exception exception){
		
		String message = "The update failed with the following error:\n\n" + exception.getMessage() + 
						 "\n\nPlease restart the application manually.";
        JOptionPane.showMessageDialog(null, message, "Update error", JOptionPane.ERROR_MESSAGE);
	}
}
