/*
 * Hosts the sizing results page, switching in a StackLayout between a list of sizing results and a
 * result editor. reloadValues either wraps the application's stored result in result mode or runs
 * the core calculator on the current settings, then hands the list to the results panel and brings
 * it to the front. validate decides whether the page may be used by checking instrument entries,
 * flow, density, temperature and processing options. beforeLayout and afterLayout add editor
 * controls only while the editor is on top, and refresh retranslates both panels.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.state.AttributeState;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.sizing.settings.ObservableSetting;
import com.garnelor.kross.sizing.settings.ProcessingOptions;
import com.garnelor.kross.swt.main.Application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

public class SizingPanel extends BaseSettingsPage {
   private StackLayout stack;
   private ResultsPanel editorPanel;
   private ResultListPanel resultsPanel;

   public SizingPanel(Composite parent, int style, Application application) {
      super(parent, SWT.NONE, application);
      this.stack = new StackLayout();
      this.stack.marginWidth = 0;
      this.stack.marginHeight = 0;
      this.setLayout(this.stack);
      this.resultsPanel = new ResultListPanel(this);
      this.editorPanel = new ResultsPanel(this);
      // The result list is on top at first; the editor comes to the front only through showEditor.
      this.showControl(this.resultsPanel);
      this.refresh(this.application.getCore().getSettings().getValue(com.garnelor.kross.core.SettingKey.LANGUAGE));
   }

   public final void showResults() {
      this.showControl(this.resultsPanel);
   }

   public final void showEditor() {
      this.showControl(this.editorPanel);
   }

   /**
    * Every switch lays out the page again, refreshes the application toolbar, enables navigation
    * and moves focus into the new panel.
    */
   private void showControl(Composite composite) {
      this.stack.topControl = composite;
      this.layout();
      this.application.refreshToolbar();
      this.application.setNavigationEnabled(true);
      composite.setFocus();
   }

   @Override
   public final boolean save() {
      return true;
   }

   @Override
   public final void onPageHidden() {
      // Leaving the page clears the shown sizing result and updates the result view.
      this.application.setSizingResult((SizingResult)null);
      this.application.updateResultView();
   }

   @Override
   public final boolean validate(boolean showValidationError) {
      ProcessingOptions options;
      List allInstrumentEntries;
      // Checks run in a fixed order and the first failing one returns false: no instrument
      // entries, a missing or invalid flow setting, a density or temperature setting that is
      // present but invalid, or no processing options. Missing density or temperature settings are
      // allowed.
      if ((allInstrumentEntries = this.application.getInstrumentEntries()) == null || allInstrumentEntries.isEmpty()) {
         return false;
      } else {
         ObservableSetting flowValue;
         if ((flowValue = this.application.getFlowSetting()) == null || flowValue.getValue() == null || !flowValue.isValid()) {
            return false;
         }

         ObservableSetting density;
         if ((density = this.application.getDensitySetting()) != null && !density.isValid()) {
            return false;
         }

         ObservableSetting temp;
         if ((temp = this.application.getTemperatureSetting()) != null && !temp.isValid()) {
            return false;
         }

         if ((options = this.application.getProcessingOptions()) == null) {
            return false;
         }

         // The flow attribute must be initialized and have a flow type, a unit and a value above
         // zero; a value of 0.0 fails because 0.0 <= 0.0 holds.
         if (options.getFlowAttributeSetting() != null && options.getFlowAttributeSetting().getState() != AttributeState.uninitialized && options.getFlowAttributeSetting().getAttribute() != null && options.getFlowAttributeSetting().getAttribute().getFlowType() != null && options.getFlowAttributeSetting().getAttribute().getUnit() != null && !(options.getFlowAttributeSetting().getAttribute().getValue() <= 0.0)) {
            if (this.application.isResultMode()) {
               return true;
            } else {
               BaseSettingsPage pageFormReference;
               // Outside result mode the page is valid only while the current page is an InputPage
               // or a SizingPanel.
               return !((pageFormReference = this.application.getCurrentPage()) instanceof InputPage) && !(pageFormReference instanceof SizingPanel) ? false : true;
            }
         } else {
            return false;
         }
      }
   }

   @Override
   public final void reloadValues() {
      List sizingResults = null;

      try {
         // In result mode the list holds the stored result, or is empty when there is none, and no
         // calculation is run.
         if (this.application.isResultMode()) {
            sizingResults = new ArrayList();
            SizingResult result;
            if ((result = this.application.getSizingResult()) != null) {
               ((List)sizingResults).add(result);
            }
         } else {
            sizingResults = this.application.getCore().getCalculator().calculate(this.application.getDensitySetting(), this.application.getFlowSetting(), this.application.getTemperatureSetting(), this.application.getProcessingOptions(), this.application.getInstrumentEntries(), this.application.getProcessConditions(), this.application.getSizingOptions());
         }
      } catch (ApplicationException exception) {
         this.application.showError(exception);
      }

      this.resultsPanel.setResults((List)sizingResults);
      this.resultsPanel.refreshView();
      // The results list comes to the front after each reload, and the next page is cleared.
      this.showResults();
      this.application.setNextPage((Class)null);
   }

   public final ResultsPanel getEditorPanel() {
      return this.editorPanel;
   }

   public final ResultListPanel getResultsPanel() {
      return this.resultsPanel;
   }

   @Override
   public final void afterLayout(Composite content) {
      // Only the editor adds controls: its toolbar after layout here, its option buttons before
      // layout below.
      if (this.stack.topControl == this.resultsPanel) {
         ResultListPanel results = this.resultsPanel;
      } else {
         this.editorPanel.addToolbar(content);
      }

   }

   @Override
   public final void beforeLayout(Composite content) {
      if (this.stack.topControl == this.editorPanel) {
         this.editorPanel.addOptionButtons(content);
      }

   }

   @Override
   public final void refresh(String resourceBundleName) {
      super.refresh(resourceBundleName);
      // The null checks let refresh run while either panel has not been created yet.
      if (this.editorPanel != null) {
         this.editorPanel.translate();
      }

      if (this.resultsPanel != null) {
         this.resultsPanel.translate();
      }

   }

   @Override
   public final void onDeactivate() {
      super.onDeactivate();
      // Outside result mode, deactivating sets InputPage as the page to return to.
      if (!this.application.isResultMode()) {
         this.application.setReturnPage(InputPage.class);
      }

   }

   public final boolean isEditorShown() {
      if (this.stack.topControl == this.editorPanel) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void onPageShown(Composite page) {
      // Always forwarded to the editor panel, whichever panel is on top.
      this.editorPanel.onPageShown(page);
   }
}
