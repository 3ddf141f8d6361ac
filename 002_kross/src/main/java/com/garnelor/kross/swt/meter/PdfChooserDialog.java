package com.garnelor.kross.swt.meter;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.garnelor.kross.swt.widgets.ShellIcons;

/**
 * A modal dialog asking the user for PDF report settings
 * 
 */
public final class PdfChooserDialog {

    Shell shell;
    private ResourceBundle bundle;
    
    Combo rangeCombo;
    Combo templateCombo;
    Combo languageCombo;
    
    /**
     * Package-visible results. Nothing in this class assigns them, so they stay null and false
     * unless set elsewhere in the package.
     */
    String selectedTemplate;
    String selectedLanguage;
    RangeType selectedRange;
    boolean confirmed;

    /**
     * Creates a modal dialog
     * 
     * @param parent parent window shell
     * @param bundle resource bundle for label localization
     */
    public PdfChooserDialog(Shell parent, ResourceBundle bundle) {
        this.bundle = bundle;
        
        this.shell = new Shell(parent, SWT.TITLE | SWT.APPLICATION_MODAL);

        // The size is fixed before centering, because the centering reads the shell bounds.
        this.shell.setSize(280, 200);
        
        Rectangle parentRect = parent.getBounds();
        Rectangle thisRect = shell.getBounds();
        // Example: a parent at (100,50) sized 800x600 gives x = 100 + (800-280)/2 = 360 and y = 50
        // + (600-200)/2 = 250. A parent smaller than 280x200 gives negative offsets.
        int x = parentRect.x + (parentRect.width - thisRect.width) / 2;
        int y = parentRect.y + (parentRect.height - thisRect.height) / 2;
        this.shell.setLocation(x,y);

        /*
         * Apply the application icons to the shell
         */
        ShellIcons.applyIcons(shell);

        this.shell.setText(this.translate("pdf.chooser.head"));
        
        GridLayout gridLayout = new GridLayout(1, false);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        this.shell.setLayout(gridLayout);
        this.shell.setLayoutData(layoutData);
        
        /*
         * Add elements
         */
        Composite content = new Composite(this.shell, SWT.NONE);
        GridLayout contentLayout = new GridLayout(2, false);
        GridData contentLayoutData = new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, true, true);
        contentLayout.horizontalSpacing = 10;
        contentLayout.verticalSpacing = 10;
        contentLayout.marginTop = 0;
        contentLayout.marginLeft = 8;
        content.setLayout(contentLayout);
        content.setLayoutData(contentLayoutData);
        
        Label tmpLabel = new Label(content, SWT.READ_ONLY);
        tmpLabel.setText(this.translate("pdf.chooser.label.template"));
        GridData tmpLD = new GridData();
        tmpLD.widthHint = 80;
        tmpLabel.setLayoutData(tmpLD);
        
        // READ_ONLY lets the user pick only items added through addTemplate, not type a value.
        templateCombo = new Combo(content, SWT.READ_ONLY);
        GridData templateCLD = new GridData();
        templateCLD.widthHint = 120;
        templateCombo.setLayoutData(templateCLD);
        
        tmpLabel = new Label(content, SWT.READ_ONLY);
        tmpLabel.setText(this.translate("pdf.chooser.label.range"));
        tmpLD = new GridData();
        tmpLD.widthHint = 80;
        tmpLabel.setLayoutData(tmpLD);
        
        rangeCombo = new Combo(content, SWT.READ_ONLY);
        GridData rangeCLD = new GridData();
        rangeCLD.widthHint = 120;
        rangeCombo.setLayoutData(rangeCLD);
        
        tmpLabel = new Label(content, SWT.READ_ONLY);
        tmpLabel.setText(this.translate("pdf.chooser.label.language"));
        tmpLD = new GridData();
        tmpLD.widthHint = 80;
        tmpLabel.setLayoutData(tmpLD);
        
        languageCombo = new Combo(content, SWT.READ_ONLY);
        GridData languageCLD = new GridData();
        languageCLD.widthHint = 120;
        languageCombo.setLayoutData(languageCLD);
        
        /*
         * Buttons
         */
        Composite buttons = new Composite(this.shell, SWT.NONE);
        GridLayout buttonsLayout = new GridLayout(2, false);
        GridData buttonsLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        buttonsLayout.horizontalSpacing = 10;
        buttonsLayout.verticalSpacing = 0;
        buttonsLayout.marginTop = 0;
        buttonsLayout.marginLeft = 8;
        buttonsLayout.marginRight = 8;
        buttons.setLayout(buttonsLayout);
        buttons.setLayoutData(buttonsLayoutData);

        Button okButton = new Button(buttons, SWT.NONE);
        GridData okButtonLayoutData = new GridData(SWT.RIGHT, SWT.TOP, true, false, 1, 1);
        okButtonLayoutData.widthHint = 80;
        okButton.setLayoutData(okButtonLayoutData);
        okButton.setText(this.translate("pdf.chooser.button.ok"));
        
        Button cancelButton = new Button(buttons, SWT.NONE);
        GridData cancelButtonLayoutData = new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1);
        cancelButtonLayoutData.widthHint = 80;
        cancelButton.setLayoutData(cancelButtonLayoutData);
        cancelButton.setText(this.translate("pdf.chooser.button.cancel"));
        
        okButton.addSelectionListener(new ConfirmSelectionListener(this));
        cancelButton.addSelectionListener(new CloseSelectionListener(this));
    }
    
    /**
     * Falls back to the key itself when there is no bundle or the key is missing, so a label is
     * never null.
     */
    private String translate(String key) {
        String translation = key;
        if(this.bundle != null && this.bundle.containsKey(key))
            translation = this.bundle.getString(key);
        
        return translation;
    }

    /**
     * Opens and displays this dialog until closed by the user by confirming or canceling
     * the dialog.
     *  
     * @return true if confirmed by the user, otherwise false
     */
    public final boolean open() {
        // With no ranges the combo is disabled. With exactly one, it is selected and locked, since
        // there is nothing to choose.
        if(this.rangeCombo.getItemCount() == 0)
            this.rangeCombo.setEnabled(false);
        else if(this.rangeCombo.getItemCount() == 1) {
            this.rangeCombo.select(0);
            this.rangeCombo.setEnabled(false);
        }
        
        if(this.templateCombo.getItemCount() == 0)
            this.templateCombo.setEnabled(false);
        else if(this.templateCombo.getItemCount() == 1) {
            this.templateCombo.select(0);
            this.templateCombo.setEnabled(false);
        }
        
        /*
         * Built in event loop of this modal window
         */
        shell.open();
        Display display = shell.getDisplay();

        // Blocks the caller until the shell is disposed. Like all SWT widget access, it must run
        // on the display's UI thread.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

        // confirmed defaults to false, so closing without a confirmation yields false.
        return this.confirmed;
    }

    /**
     * Adds a report range to this dialogs range combo box. If the <code>select</code>
     * flag is set to true, the item is selected.
     * 
     * @param type range type
     * @param caption display caption
     * @param select force selection
     */
    public final void addRange(RangeType type, String caption, boolean select) {
        this.rangeCombo.add(caption);
        // Data is keyed by caption. A second range with the same caption replaces the earlier type
        // for both entries.
        this.rangeCombo.setData(caption, type);
        if(select)
            this.rangeCombo.select(this.rangeCombo.getItemCount()-1);
    }
    
    /**
     * Adds a PDF template to this dialog&#39;s template combo box. If the
     * <code>select</code> flag is set to true, the item is selected.
     * 
     * @param displayed Name of the template as displayed by the UI
     * @param path Path (including file name) to the PDF report template file
     * @param select force selection
     */
    public final void addTemplate(String displayed, String path, boolean select){
        this.templateCombo.add(displayed);
        // The path is keyed by the displayed name, so duplicate names share the last path given.
        this.templateCombo.setData(displayed, path);
        if(select)
            this.templateCombo.select(this.templateCombo.getItemCount()-1);
    }
    
    /**
     * Adds a language to this dialog&#39;s language combo box. If the
     * <code>select</code> flag is set to true, the item is selected.
     * 
     * @param displayed Language as displayed by the UI
     * @param lang Language ID 
     * @param select force selection
     */
    public final void addLanguage(String displayed, String lang, boolean select){
        this.languageCombo.add(displayed);
        // The language ID is keyed by the displayed text. A duplicate display text overwrites the
        // earlier ID.
        this.languageCombo.setData(displayed, lang);
        if(select)
            this.languageCombo.select(this.languageCombo.getItemCount()-1);
    }
    
    public final RangeType getSelectedRange() {
        return this.selectedRange;
    }
    
    public final String getSelectedLanguage() {
        return this.selectedLanguage;
    }

    public final String getSelectedTemplate() {
        return this.selectedTemplate;
    }
}
