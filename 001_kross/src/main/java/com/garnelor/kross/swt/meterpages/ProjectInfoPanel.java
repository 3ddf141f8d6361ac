/*
 * Shows the project data as a settings page: eight text fields inside a scrolled two-column area
 * and, when the project-tasks feature is enabled, a task list with two button rows. reloadValues
 * copies the application's ProjectData into the fields and save copies them back, both creating
 * and registering a new ProjectData when the application has none. A ContentResizeListener calls
 * resizeContent on each resize of the scroller, and three traverse listeners let focus leave the
 * multi-line fields. Labels and buttons get only a resourceKey here, and translateChildren is run
 * with the bundle at the end of the constructor.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.model.persistable.ProjectData;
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

public final class ProjectInfoPanel extends BaseSettingsPage {
   /**
    * Language setting the texts were last translated for; null until the first translation in the
    * constructor.
    */
   private String currentLocale;
   private ScrolledComposite scroller;
   private Composite content;
   private Text projectName;
   private Text customer;
   private Text reference;
   private Text customerReference;
   private Text tagNumber;
   private Text vkNumber;
   private Text paNumber;
   private Text posNumber;

   public ProjectInfoPanel(Composite parent, int style, Application application) {
      // The page is created with SWT.BORDER whatever style is passed in.
      super(parent, SWT.BORDER, application);
      this.setLayout(new GridLayout(1, false));
      this.scroller = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
      this.scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      // Each resize of the scroller recomputes the content size, so the
      // scrollbars follow the window.
      this.scroller.addListener(SWT.Resize, new ContentResizeListener(this));
      // The scroller does not lay this composite out by itself; resizeContent sets its size by
      // hand.
      this.content = new Composite(this.scroller, SWT.BORDER);
      this.content.setLayout(new GridLayout(2, true));
      this.content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      this.scroller.setContent(this.content);
      // Left group: project name, the PA, VK, POS and tag numbers, and the multi-line reference,
      // each under its label in a one-column grid.
      Group topleft = new Group(this.content, SWT.NONE);
      topleft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      GridLayout lay = new GridLayout();
      lay.verticalSpacing = 8;
      lay.marginWidth = 8;
      topleft.setLayout(lay);
      Label lbl = new Label(topleft, SWT.NONE);
      lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
      // No text is set on the label; it only keeps a resourceKey, and the whole panel is passed to
      // translateChildren with the bundle at the end of the constructor.
      lbl.setData("resourceKey", "label.projectName");
      this.projectName = new Text(topleft, SWT.BORDER);
      GridData data = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
      this.projectName.setLayoutData(data);
      // Every text field gets its own TextFocusListener instance.
      this.projectName.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      lbl = new Label(topleft, SWT.NONE);
      lbl.setData("resourceKey", "label.paNumber");
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
      this.paNumber = new Text(topleft, SWT.BORDER);
      this.paNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.paNumber.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      lbl = new Label(topleft, SWT.NONE);
      lbl.setData("resourceKey", "label.vkNumber");
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
      this.vkNumber = new Text(topleft, SWT.BORDER);
      this.vkNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.vkNumber.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      lbl = new Label(topleft, SWT.NONE);
      lbl.setData("resourceKey", "label.posNumber");
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
      this.posNumber = new Text(topleft, SWT.BORDER);
      this.posNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.posNumber.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      lbl = new Label(topleft, SWT.NONE);
      lbl.setData("resourceKey", "label.tagNumber");
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
      this.tagNumber = new Text(topleft, SWT.BORDER);
      this.tagNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      this.tagNumber.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      lbl = new Label(topleft, SWT.NONE);
      lbl.setData("resourceKey", "label.reference");
      // The traverse listener below lets Tab and the arrow keys
      // move focus out of this multi-line field.
      this.reference = new Text(topleft, SWT.MULTI | SWT.BORDER);
      data = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
      // Fixed 40-pixel height for the multi-line reference; the customer text below uses 80.
      data.heightHint = 40;
      this.reference.setLayoutData(data);
      this.reference.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      this.reference.addTraverseListener(new ReferenceTraverseListener(this));
      // Right group: the multi-line customer and customer reference texts, each with its own
      // traverse listener.
      Group topright = new Group(this.content, SWT.NONE);
      topright.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      lay = new GridLayout();
      lay.verticalSpacing = 8;
      lay.marginWidth = 8;
      topright.setLayout(lay);
      lbl = new Label(topright, SWT.NONE);
      lbl.setData("resourceKey", "label.customer");
      this.customer = new Text(topright, SWT.MULTI | SWT.BORDER);
      data = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
      data.heightHint = 80;
      this.customer.setLayoutData(data);
      this.customer.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      this.customer.addTraverseListener(new CustomerTraverseListener(this));
      lbl = new Label(topright, SWT.NONE);
      lbl.setData("resourceKey", "label.customerReference");
      this.customerReference = new Text(topright, SWT.MULTI | SWT.BORDER);
      data = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
      data.heightHint = 40;
      this.customerReference.setLayoutData(data);
      this.customerReference.addFocusListener(new com.garnelor.kross.swt.controls.TextFocusListener());
      this.customerReference.addTraverseListener(new CustomerReferenceTraverseListener(this));
      // Called with this panel once both groups exist and before the optional tasks section is
      // built.
      com.garnelor.kross.swt.controls.ControlUtils.apply(this);
      // The tasks section is built only when the PROJECT_TASKS feature is enabled, and it is added
      // to the panel itself, below the scroller, not inside the scrolled content.
      if (this.application.getCore().getSettings().isEnabled(com.garnelor.kross.core.Feature.PROJECT_TASKS)) {
         Group tasks = new Group(this, SWT.NONE);
         data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
         // Keeps the task group at least 200 pixels tall in the panel's grid.
         data.minimumHeight = 200;
         tasks.setLayoutData(data);
         tasks.setLayout(new GridLayout(2, false));
         lbl = new Label(tasks, SWT.NONE);
         lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
         lbl.setData("resourceKey", "label.tasks");
         new Label(tasks, SWT.NONE);
         List taskList;
         (taskList = new List(tasks, SWT.BORDER)).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
         // The list is filled once, here, from the texts of the application's task tree items as
         // they are at construction time.
         TreeItem[] items = this.getApplication().taskTree.getItems();

         for(int i = 0; i < items.length; ++i) {
            taskList.add(items[i].getText());
         }

         Composite listBtns;
         (listBtns = new Composite(tasks, SWT.NONE)).setLayout(new RowLayout(SWT.VERTICAL));
         (data = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 3)).widthHint = 85;
         listBtns.setLayoutData(data);
         Button btn;
         (btn = new Button(listBtns, SWT.NONE)).setLayoutData(new RowData(80, SWT.DEFAULT));
         btn.setData("resourceKey", "toolbar.new");
         (btn = new Button(listBtns, SWT.NONE)).setLayoutData(new RowData(80, SWT.DEFAULT));
         btn.setData("resourceKey", "label.rename");
         (btn = new Button(listBtns, SWT.NONE)).setLayoutData(new RowData(80, SWT.DEFAULT));
         btn.setData("resourceKey", "label.delete");
         Composite btns;
         (btns = new Composite(this, SWT.NONE)).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
         RowLayout btnLay;
         (btnLay = new RowLayout(SWT.HORIZONTAL)).marginRight = 10;
         btns.setLayout(btnLay);
         (btn = new Button(btns, SWT.CENTER)).setLayoutData(new RowData(80, SWT.DEFAULT));
         btn.setData("resourceKey", "label.new");
         (btn = new Button(btns, SWT.CENTER)).setLayoutData(new RowData(80, SWT.DEFAULT));
         btn.setData("resourceKey", "label.load");
         (btn = new Button(btns, SWT.CENTER)).setLayoutData(new RowData(80, SWT.DEFAULT));
         btn.setData("resourceKey", "label.save");
      }

      String newLocale = this.application.getCore().getSettings().getValue(com.garnelor.kross.core.SettingKey.LANGUAGE);
      // During construction currentLocale is still null, so the texts are always translated here
      // and the language is remembered for later comparisons.
      if (this.currentLocale == null || !this.currentLocale.equals(newLocale)) {
         ResourceBundle bundle;
         this.translateChildren(bundle = this.application.getCore().getSettings().getResourceBundle(), this);
         this.currentLocale = newLocale;
      }

   }

   /**
    * Sets the scroller's minimum size to the content's preferred size, so scrollbars appear when
    * the client area is smaller, then grows the content to fill any extra space. Example: a
    * preferred size of 400x300 in a 600x200 client area gives a minimum size of 400x300 and a
    * content size of 600x300, so only the vertical scrollbar is needed.
    */
   protected final void resizeContent() {
      Point size = this.content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      this.scroller.setMinSize(size);
      Rectangle rect = this.scroller.getClientArea();
      size.x = Math.max(size.x, rect.width);
      size.y = Math.max(size.y, rect.height);
      this.content.setSize(size);
      // Lays the children out again for the new size.
      this.content.layout();
   }

   @Override
   public final boolean validate(boolean showValidationError) {
      // No field is checked; any text, empty included, is accepted.
      return true;
   }

   @Override
   public final boolean setFocus() {
      // Focus goes to the project name, the first field of the left group.
      return this.projectName.setFocus();
   }

   @Override
   public final boolean save() {
      ProjectData projectData;
      // With no project data yet, a new ProjectData is created and registered with the
      // application, so the texts always have a target.
      if ((projectData = this.application.getProjectData()) == null) {
         projectData = new ProjectData();
         this.application.setProjectData(projectData);
      }

      // Each field's text is stored as it is, empty strings included; nothing is trimmed or
      // checked.
      projectData.setProjectName(this.projectName.getText());
      projectData.setCustomer(this.customer.getText());
      projectData.setReference(this.reference.getText());
      projectData.setCustomerReference(this.customerReference.getText());
      projectData.setTagNumber(this.tagNumber.getText());
      projectData.setVkNumber(this.vkNumber.getText());
      projectData.setPaNumber(this.paNumber.getText());
      projectData.setPosNumber(this.posNumber.getText());
      return true;
   }

   @Override
   public final void reloadValues() {
      String empty;
      ProjectData projectData;
      // Same creation of missing project data as in save, so a later save writes into the object
      // registered here.
      if ((projectData = this.application.getProjectData()) == null) {
         projectData = new ProjectData();
         this.application.setProjectData(projectData);
      }

      // Null values are shown as empty text, since SWT's Text.setText rejects a null argument.
      empty = "";
      String projectNameVal;
      if ((projectNameVal = projectData.getProjectName()) != null) {
         this.projectName.setText(projectNameVal);
      } else {
         this.projectName.setText(empty);
      }

      String customerVal;
      if ((customerVal = projectData.getCustomer()) != null) {
         this.customer.setText(customerVal);
      } else {
         this.customer.setText(empty);
      }

      String referenceVal;
      if ((referenceVal = projectData.getReference()) != null) {
         this.reference.setText(referenceVal);
      } else {
         this.reference.setText(empty);
      }

      String cRefVal;
      if ((cRefVal = projectData.getCustomerReference()) != null) {
         this.customerReference.setText(cRefVal);
      } else {
         this.customerReference.setText(empty);
      }

      String tagNrVal;
      if ((tagNrVal = projectData.getTagNumber()) != null) {
         this.tagNumber.setText(tagNrVal);
      } else {
         this.tagNumber.setText(empty);
      }

      // The same null-to-empty rule applies to the PA, VK and POS numbers.
      String paNrVal = projectData.getPaNumber();
      if (paNrVal != null) {
         this.paNumber.setText(paNrVal);
      } else {
         this.paNumber.setText(empty);
      }

      String vkNrVal = projectData.getVkNumber();
      if (vkNrVal != null) {
         this.vkNumber.setText(vkNrVal);
      } else {
         this.vkNumber.setText(empty);
      }

      String posNrVal = projectData.getPosNumber();
      if (posNrVal != null) {
         this.posNumber.setText(posNrVal);
      } else {
         this.posNumber.setText(empty);
      }

   }
}
