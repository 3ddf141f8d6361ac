package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.swt.main.Application;

import java.util.ResourceBundle;

/**
 * Represents an implementation of sending email with an attachement. There are several implementations.
 */
public interface EmailImplementation {

    /**
     * The factory calls this before choosing an implementation.
     */
    boolean isAvailable();

    void sendEmail( Application application, ResourceBundle resourceBundle, Attachment attachment );

}
