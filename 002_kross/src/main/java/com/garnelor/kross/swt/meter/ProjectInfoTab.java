/*
 * Builds an editable form for a project's descriptive data (name, customer, references and several
 * numbers) inside a scrolled area, and copies values between its text fields and the application's
 * ProjectData. load fills every field from that ProjectData and shows null values as empty text,
 * while isValid writes every field back. Both methods first create and register a new ProjectData
 * if the application has none. onDeactivate calls isValid, so leaving the tab stores what was
 * typed. Resize events on the scroller reach resizeContent through ContentResizeListener, and a
 * project bar listing the task tree items is added only when the configuration enables it.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.GeneralKeys;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.swt.controls.EnterKeyFocusListener;
import com.garnelor.kross.swt.controls.TextFocusSelectAllListener;
import com.garnelor.kross.swt.main.Application;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tab for editing the project information
 *
 */
public final class ProjectInfoTab extends TranslatableComposite {
    /**
     * Language used by the last translateComposite call, or null before any; it is compared with
     * the configured language to decide whether translation must run.
     */
    private String currentLocale;
    /**
     * Scrolls the form; the content size and the scroller's minimum size are set only in
     * resizeContent, not by the scroller itself.
     */
    private ScrolledComposite scroller;
    private Composite content;
    /**
     * Each Text maps to exactly one ProjectData property in both load and isValid, so adding a
     * field means extending both methods.
     */
    private Text projectNameField;
    private Text customerField;
    private Text referenceField;
    private Text customerRefField;
    private Text tagNumberField;
    private Text vkNumberField;
    private Text paNumberField;
    private Text posNumberField;
    
    /**
     *  Create project info tab component
     */
    public ProjectInfoTab(Composite parent, int style, Application application) {
        // Later code reads the inherited application field for the configuration, the task tree
        // and the ProjectData.
        super(parent, style, application);

        // One column: the scroller on top and, when the project bar is enabled, the project list
        // group and the action pane stacked beneath it.
        this.setLayout(new GridLayout(1, false));

        scroller = new ScrolledComposite(this, SWT.V_SCROLL|SWT.H_SCROLL);
        scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Without this listener the content would never get a size, because resizeContent is the
        // only place in this class that sizes it.
        scroller.addListener(SWT.Resize, new ContentResizeListener(this));

        content = new Composite(scroller, SWT.BORDER);
        // Two equal-width columns, with the test object group on the left and the customer group
        // on the right.
        content.setLayout(new GridLayout(2, true));
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // This tells the scroller which child to scroll; the child's size still comes from
        // resizeContent.
        scroller.setContent(content);

        Group testObjectGroup = new Group(content, SWT.NONE);
        testObjectGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The braces only group the layout settings. A default GridLayout has one column, so
        // labels and fields stack vertically.
        GridLayout testObjectGroupLayout = new GridLayout(); {
            testObjectGroupLayout.verticalSpacing = 8;
            testObjectGroupLayout.marginWidth = 8;
        }
        testObjectGroup.setLayout(testObjectGroupLayout);

        /*
         * Fill test object group
         */
        Label projectNameLabel = new Label(testObjectGroup, SWT.NONE);
        projectNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        // The label gets no text here; it stores a resource key under "resourceKey" for the
        // translateComposite pass at the end of the constructor.
        projectNameLabel.setData("resourceKey", "label.projectName");

        this.projectNameField = new Text(testObjectGroup, SWT.BORDER);
        // Unlike the number fields below, it is aligned to the top of its cell and does not grab
        // extra width.
        GridData projectNameFieldLayoutData = new GridData(SWT.FILL
                                                            , SWT.TOP
                                                            , false
                                                            , false
                                                            , 1
                                                            , 1);
        this.projectNameField.setLayoutData(projectNameFieldLayoutData);
        this.projectNameField.addFocusListener(new TextFocusSelectAllListener());
        
        Label paNumberLabel = new Label(testObjectGroup, SWT.NONE);
        paNumberLabel.setData("resourceKey", "label.paNumber");
        paNumberLabel.setLayoutData(new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 2
                , 1));

        this.paNumberField = new Text(testObjectGroup, SWT.BORDER);
        GridData paNumberFieldLayoutData = new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 1
                , 1);
        this.paNumberField.setLayoutData(paNumberFieldLayoutData);
        this.paNumberField.addFocusListener(new TextFocusSelectAllListener());
        
        Label vkNumberLabel = new Label(testObjectGroup, SWT.NONE);
        vkNumberLabel.setData("resourceKey", "label.vkNumber");
        vkNumberLabel.setLayoutData(new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 2
                , 1));

        this.vkNumberField = new Text(testObjectGroup, SWT.BORDER);
        GridData vkNumberFieldLayoutData = new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 1
                , 1);
        this.vkNumberField.setLayoutData(vkNumberFieldLayoutData);
        this.vkNumberField.addFocusListener(new TextFocusSelectAllListener());
        
        Label posNumberLabel = new Label(testObjectGroup, SWT.NONE);
        posNumberLabel.setData("resourceKey", "label.posNumber");
        posNumberLabel.setLayoutData(new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 2
                , 1));

        this.posNumberField = new Text(testObjectGroup, SWT.BORDER);
        GridData posNumberFieldLayoutData = new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 1
                , 1);
        this.posNumberField.setLayoutData(posNumberFieldLayoutData);
        this.posNumberField.addFocusListener(new TextFocusSelectAllListener());
        
        Label tagNumberLabel = new Label(testObjectGroup, SWT.NONE);
        tagNumberLabel.setData("resourceKey", "label.tagNumber");
        tagNumberLabel.setLayoutData(new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 2
                , 1));

        this.tagNumberField = new Text(testObjectGroup, SWT.BORDER);
        GridData tagNumberFieldLayoutData = new GridData(SWT.FILL
                , SWT.CENTER
                , false
                , false
                , 1
                , 1);
        this.tagNumberField.setLayoutData(tagNumberFieldLayoutData);
        this.tagNumberField.addFocusListener(new TextFocusSelectAllListener());

        Label referenceLabel = new Label(testObjectGroup, SWT.NONE);
        referenceLabel.setData("resourceKey", "label.reference");

        // SWT.MULTI allows line breaks, which is why this field needs the traverse listener below
        // to hand focus on.
        this.referenceField = new Text(testObjectGroup, SWT.MULTI|SWT.BORDER);
        GridData referenceFieldLayoutData = new GridData(SWT.FILL
                                                        , SWT.TOP
                                                        , true
                                                        , false
                                                        , 1
                                                        , 1);
        // A fixed 40-pixel height; vertical grab is false, so the field does not stretch with the
        // group.
        referenceFieldLayoutData.heightHint = 40;
        this.referenceField.setLayoutData(referenceFieldLayoutData);
        this.referenceField.addFocusListener(new TextFocusSelectAllListener());
        // Lets Tab and arrow traversals move focus out of this multi-line field instead of being
        // kept as input.
        this.referenceField.addTraverseListener(new ReferenceTraverseListener(this));

        /*
         * Customer group
         */
        Group customerGroup = new Group(content, SWT.NONE);
        // Grabs space the same way as the test object group, so both halves of the two-column grid
        // fill the available height.
        customerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout customerGroupLayout = new GridLayout(); {
            customerGroupLayout.verticalSpacing = 8;
            customerGroupLayout.marginWidth = 8;
        }
        customerGroup.setLayout(customerGroupLayout);

        Label customerLabel = new Label(customerGroup, SWT.NONE);
        customerLabel.setData("resourceKey", "label.customer");

        this.customerField = new Text(customerGroup, SWT.MULTI|SWT.BORDER);
        GridData customerFieldLayoutData = new GridData(SWT.FILL
                                                        , SWT.TOP
                                                        , true
                                                        , false
                                                        , 1
                                                        , 1);
        // At 80 pixels the customer box is twice the height of the 40-pixel reference fields,
        // leaving room for several lines.
        customerFieldLayoutData.heightHint=80;
        this.customerField.setLayoutData(customerFieldLayoutData);
        this.customerField.addFocusListener(new TextFocusSelectAllListener());
        // Same traversal handling as the reference field, so focus can leave the multi-line
        // customer box.
        this.customerField.addTraverseListener(new CustomerTraverseListener(this));

        Label customerRefLabel = new Label(customerGroup, SWT.NONE);
        customerRefLabel.setData("resourceKey", "label.customerReference");

        this.customerRefField = new Text(customerGroup, SWT.MULTI|SWT.BORDER);
        GridData customerRefFieldLayoutData = new GridData(SWT.FILL
                                                        , SWT.TOP
                                                        , true
                                                        , false
                                                        , 1
                                                        , 1);
        customerRefFieldLayoutData.heightHint=40;
        this.customerRefField.setLayoutData(customerRefFieldLayoutData);
        this.customerRefField.addFocusListener(new TextFocusSelectAllListener());
        // Same traversal handling for the multi-line customer reference field.
        this.customerRefField.addTraverseListener(new CustomerRefTraverseListener(this));

        EnterKeyFocusListener.attachTo(this);

        /*
         * Bottom area
         */
        if(this.application.getController().getConfiguration().getBoolean(GeneralKeys.SHOW_PROJECT_BAR)) {
            /*
             * Project list group
             */
            Group projectListGroup = new Group(this, SWT.NONE);
            GridData projectListGroupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
            // Both this group and the scroller grab extra vertical space; minimumHeight keeps the
            // list group at least 200 pixels tall when they share the height.
            projectListGroupLayoutData.minimumHeight = 200;
            projectListGroup.setLayoutData(projectListGroupLayoutData);
            // Two columns: the list on the left and the command pane on the right.
            projectListGroup.setLayout(new GridLayout(2, false));
    
            Label projectListLabel = new Label(projectListGroup, SWT.NONE);
            projectListLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
            projectListLabel.setData("resourceKey", "label.tasks");
    
            // Empty placeholder filling the right-hand cell next to the list title, so the list
            // starts on the next row.
            new Label(projectListGroup, SWT.NONE);
    
            List projectList = new List(projectListGroup, SWT.BORDER);
            // Spans three rows, matching the command pane's vertical span of 3, so the two sit
            // side by side.
            projectList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
    
            // The list is filled once, from the task tree's top-level items at construction time;
            // nothing in this class updates it afterwards.
            TreeItem[] items = this.getApplication().measuringTaskTree.getItems();
            for(int i=0; i<items.length; i++) {
                projectList.add(items[i].getText());
            }
    
            Composite projectListCommandPane = new Composite(projectListGroup, SWT.NONE);
            projectListCommandPane.setLayout(new RowLayout(SWT.VERTICAL));
            GridData projectListCommandPaneLayoutData = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 3);
            // Slightly wider than the 80-pixel buttons stacked inside it, so the vertical
            // RowLayout does not squeeze them.
            projectListCommandPaneLayoutData.widthHint = 85;
            projectListCommandPane.setLayoutData(projectListCommandPaneLayoutData);
    
            Button projectListCommandNew = new Button(projectListCommandPane, SWT.NONE);
            // RowData width 80 with the default height gives every command button the same width.
            projectListCommandNew.setLayoutData(new RowData(80, SWT.DEFAULT));
            projectListCommandNew.setData("resourceKey", "toolbar.new");
    
            Button projectListCommandRename = new Button(projectListCommandPane, SWT.NONE);
            projectListCommandRename.setLayoutData(new RowData(80, SWT.DEFAULT));
            projectListCommandRename.setData("resourceKey", "label.rename");
    
            Button projectListCommandDelete = new Button(projectListCommandPane, SWT.NONE);
            projectListCommandDelete.setLayoutData(new RowData(80, SWT.DEFAULT));
            projectListCommandDelete.setData("resourceKey", "label.delete");
    
            Composite projectListGlobalActionPane = new Composite(this, SWT.NONE);
            // Sits in the tab's outer one-column grid below the list group and is pushed to the
            // right edge by SWT.END.
            projectListGlobalActionPane.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
            RowLayout paneLayout = new RowLayout(SWT.HORIZONTAL);
            // marginRight of 10 keeps the right-aligned buttons off the tab's edge.
            paneLayout.marginRight = 10;
            projectListGlobalActionPane.setLayout(paneLayout);
    
            Button projectListCommandLoadAll = new Button(projectListGlobalActionPane, SWT.CENTER);
            projectListCommandLoadAll.setLayoutData(new RowData(80, SWT.DEFAULT));
            projectListCommandLoadAll.setData("resourceKey", "label.new");
    
            Button projectListCommandSaveAll = new Button(projectListGlobalActionPane, SWT.CENTER);
            projectListCommandSaveAll.setLayoutData(new RowData(80, SWT.DEFAULT));
            projectListCommandSaveAll.setData("resourceKey", "label.load");
    
            Button projectListCommandOpen = new Button(projectListGlobalActionPane, SWT.CENTER);
            projectListCommandOpen.setLayoutData(new RowData(80, SWT.DEFAULT));
            projectListCommandOpen.setData("resourceKey", "label.save");
        }
        
        // Translation runs only when the configured language differs from currentLocale. In the
        // constructor currentLocale is still null, so every new tab is translated once here.
        String locale = this.application.getController().getConfiguration().getString(LocalizationKeys.LANGUAGE);
        if(this.currentLocale == null || !this.currentLocale.equals(locale)) {
            ResourceBundle rb = this.application.getController().getConfiguration().getMessageBundle();
            // Receives the configuration's message bundle and this whole composite, including the
            // scroller content and the optional project bar.
            this.translateComposite(rb, this);
            this.currentLocale = locale;
        }
    }

    /**
     * Resizes the main content composite to inner size of scroller
     */
    protected final void resizeContent() {
        // Preferred size of the form at its natural layout, for example 300 x 200.
        Point size = this.content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Using the preferred size as the minimum means scroll bars appear only when the visible
        // area is smaller than the form.
        this.scroller.setMinSize(size);
        
        Rectangle clientArea = this.scroller.getClientArea();
        // The form grows to fill the visible area but never shrinks below its preferred size. With
        // a client area of 500 x 150, a 300 x 200 form becomes 500 x 200: it fills the width, and
        // a vertical scroll bar covers the missing 50 pixels.
        size.x = Math.max(size.x, clientArea.width);
        size.y = Math.max(size.y, clientArea.height);
        
        this.content.setSize(size);
        // Relayout after the size change, so the groups stretch to the new width.
        this.content.layout();
    }
    
    @Override
    public final boolean applyChange(boolean forceItemUpdate) {
        // Always reports success without doing anything; field values reach ProjectData through
        // isValid instead.
        return true;
    }

    @Override
    public final void onDeactivate() {
        // an action started from this page (save, print) takes the typed fields
        isValid();
    }

    @Override
    public final boolean setFocus() {
        // Focus goes to the project name field, the first field created in the form.
        return this.projectNameField.setFocus();
    }
    
    @Override
    public final boolean isValid() {
        // Never rejects input. Every field is copied verbatim, empty strings included, into the
        // application's ProjectData, and the method always returns true.
        ProjectData projectData = this.application.getProjectData();
        if(projectData == null) {
            // Creating and registering an empty ProjectData gives the copy a target; load uses the
            // same fallback.
            projectData = new ProjectData();
            this.application.setProjectData(projectData);
        }

        projectData.setProjectName(this.projectNameField.getText());
        projectData.setCustomer(this.customerField.getText());
        projectData.setReference(this.referenceField.getText());
        projectData.setCustomerReference(this.customerRefField.getText());
        projectData.setTagNumber(this.tagNumberField.getText());
        projectData.setVkNumber(this.vkNumberField.getText());
        projectData.setPaNumber(this.paNumberField.getText());
        projectData.setPosNumber(this.posNumberField.getText());
        
        return true;
    }

    @Override
    public final void load() {
        // Reads from the same ProjectData instance that isValid writes to, registering a fresh one
        // if the application has none yet.
        ProjectData projectData = this.application.getProjectData();
        if(projectData == null) {
            projectData = new ProjectData();
            this.application.setProjectData(projectData);
        }

        // Null properties are shown as empty text, so a project with no name loads as "" and,
        // after the next isValid, is stored as "" rather than null.
        String projectName = projectData.getProjectName();
        if(projectName == null)
            this.projectNameField.setText("");
        else
            this.projectNameField.setText(projectName);
        
        String customer = projectData.getCustomer();
        if(customer == null)
            this.customerField.setText("");
        else
            this.customerField.setText(customer);
        
        String reference = projectData.getReference();
        if(reference == null)
            this.referenceField.setText("");
        else
            this.referenceField.setText(reference);
            
        String customerRef = projectData.getCustomerReference();
        if(customerRef == null)
            this.customerRefField.setText("");
        else
            this.customerRefField.setText(customerRef);
        
        // The number fields follow the same null-to-empty rule as the text properties above.
        String tagNumber = projectData.getTagNumber();
        if (tagNumber == null)
        	this.tagNumberField.setText("");
        else
        	this.tagNumberField.setText(tagNumber);
        
        String paNumber = projectData.getPaNumber();
        if (paNumber == null)
        	this.paNumberField.setText("");
        else
        	this.paNumberField.setText(paNumber);
        
        String vkNumber = projectData.getVkNumber();
        if (vkNumber == null)
        	this.vkNumberField.setText("");
        else
        	this.vkNumberField.setText(vkNumber);
        
        String posNumber = projectData.getPosNumber();
        if (posNumber == null)
        	this.posNumberField.setText("");
        else
        	this.posNumberField.setText(posNumber);
    }
}
