/*
 * Runs the desktop window of a meter sizing project. main loads the configuration, sets up
 * Logback, enforces a beta expiry date, parses the command line, may check for updates and then
 * opens the window. Each toolbar item stores its page or action under setData keys, which
 * handleEvent, the footer buttons and the menu all read; the pages sit in one stack layout. The
 * same object holds the project state that pages change through its select and set methods.
 * runAction gathers dialog input into an argument map before an action executes, actions answer
 * through accept, and messages queue until the notification area exists.
 */
package com.garnelor.kross.swt.main;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import com.garnelor.kross.actions.AboutAction;
import com.garnelor.kross.actions.ApplicationUpdateAction;
import com.garnelor.kross.actions.BaseAction;
import com.garnelor.kross.actions.CopyPdfToClipboardAction;
import com.garnelor.kross.actions.ExitAction;
import com.garnelor.kross.actions.ExportPdfAction;
import com.garnelor.kross.actions.LoadFileAction;
import com.garnelor.kross.actions.NewFileAction;
import com.garnelor.kross.actions.PrintFileAction;
import com.garnelor.kross.actions.SaveAsFileAction;
import com.garnelor.kross.actions.SaveFileAction;
import com.garnelor.kross.actions.SendMailAction;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.EventContext;
import com.garnelor.kross.event.EventFilter;
import com.garnelor.kross.event.EventType;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.event.SizingProvider;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.FlagListener;
import com.garnelor.kross.core.GeneralKeys;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.MessageListener;
import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.EnergyEfficiencyData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.ValidationState;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.StatusFormatter;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UpdateFrequency;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.FileUtils;
import com.garnelor.kross.core.util.StatusMessage;
import com.garnelor.kross.report.ReportBuilder;
import com.garnelor.kross.swt.controls.LoadSuccessPanel;
import com.garnelor.kross.swt.controls.NotificationComposite;
import com.garnelor.kross.swt.controls.UpdateDownloadRunnable;
import com.garnelor.kross.swt.meter.FluidPage;
import com.garnelor.kross.swt.meter.GeneralSettingsPage;
import com.garnelor.kross.swt.meter.InfoDialog;
import com.garnelor.kross.swt.meter.MeasuringPrincipleView;
import com.garnelor.kross.swt.meter.MeterPage;
import com.garnelor.kross.swt.meter.PdfChooserDialog;
import com.garnelor.kross.swt.meter.ProjectInfoTab;
import com.garnelor.kross.swt.meter.RangeType;
import com.garnelor.kross.swt.meter.SizingResultsComposite;
import com.garnelor.kross.swt.meter.SwitchablePage;
import com.garnelor.kross.swt.meter.TranslatableComposite;
import com.garnelor.kross.swt.widgets.IconSize;
import com.garnelor.kross.swt.widgets.ResourceImages;
import com.garnelor.kross.swt.widgets.ShellIcons;
import com.garnelor.kross.swt.widgets.WidgetLocker;
import com.garnelor.kross.update.DefaultApplicationUpdater;
import com.garnelor.kross.update.DefaultUpdater;
import com.garnelor.kross.update.Updater;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.commons.cli.PosixParser;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * One instance serves every callback role. The ConversionContext gets it as owner and norm
 * condition holder, and bindAction gives it to each action as event sink and report source. Each
 * page is built with it, and JFace sends uncaught listener exceptions to handleException. Project
 * state changed by any of them therefore lives in this object's fields.
 */
@SuppressWarnings("unchecked")
public
class Application
        extends ApplicationWindow
        implements EventFilter, MessageHandler, SizingProvider, MessageListener,
        NormConditionHolder, Window.IExceptionHandler, Listener {

    private static Logger log = LoggerFactory.getLogger(Application.class);

    /**
     * Direct handles to the tool items. bindMenuActions, updateFooter, the setPage event and the
     * test routines use them to reach a page or action without searching toolItems.
     * measuringPrincipleToolItem stays null when at most one measuring principle is supported; the
     * footer and the setPage event check it for null first.
     */
    private ToolItem loadToolItem;
    private ToolItem saveToolItem;
    private ToolItem newToolItem;
    private ToolItem emailToolItem;
    private ToolItem printToolItem;
    private ToolItem pdfToolItem;
    private ToolItem helpToolItem;
    private ToolItem projectToolItem;
    private ToolItem measuringPrincipleToolItem;
    private ToolItem devicesToolItem;
    private ToolItem fluidToolItem;
    private ToolItem settingsToolItem;
    private ToolItem resultListToolItem;
    /**
     * Tool items in toolbar order, with separators left out. Each entry carries its label key,
     * image name and tool tip key, plus either a page or an action. The image, text, state and
     * selection loops walk this list, and showPageOfClass returns the first match in this order.
     */
    private java.util.List toolItems;

    /**
     * Offsets in pixels of the sash from the left edge of contentComposite in the collapsed and
     * expanded states. collapseSidebar and expandSidebar attach the sash's left side at these
     * offsets and then relayout.
     */
    protected int collapsedSashPosition = 24;
    protected int expandedSashPosition = 240;
    /**
     * Null when the SHOW_PROJECT_BAR flag is off, because createSidebar returns before creating
     * it. The header, notification area, main sash form and footer all attach their left side to
     * it.
     */
    protected Sash sash;
    protected Button collapseButton;
    protected Button expandButton;
    /**
     * Task tree in the sidebar; it is hidden while the sidebar is collapsed, leaving only the
     * arrow button visible.
     */
    public Tree measuringTaskTree;

    /**
     * Parsed from the TOOLBAR_STYLE setting. The two small styles scale the icons to 36 by 30
     * pixels, and only the large and small styles show text labels.
     */
    private IconSize toolbarSize;
    /**
     * Set by main right after construction. updateInfoPanel shows it as the title while no
     * measuring device is available.
     */
    private String baseTitle;
    /**
     * Hash of the title text last written into the info panel. updateInfoPanel returns early when
     * the new text hashes to the same value, so the title widget is not touched on every refresh.
     */
    private int lastTitleHash;

    /**
     * Root of the window contents, using a FormLayout. The sidebar, header, notification area,
     * main sash form and footer are attached to its edges or to each other.
     */
    protected Composite contentComposite;
    /**
     * Splits the stacked pages on the left from the detail panel on the right. fitDetailPanelWidth
     * sets its weights or maximizes the page side.
     */
    private SashForm mainSashForm;

    /**
     * Stack of detail views filled by the current page; it stays hidden until showDetailPage is
     * given a class.
     */
    private Composite detailPanel;
    /**
     * Holds the notification composites. updateNotificationLayout recomputes its height whenever
     * its children change.
     */
    private Composite notificationArea;
    /**
     * Left part of the blue header, holding the bold title text.
     */
    private Composite infoPanel;
    /**
     * Right part of the header; updateInfoPanel rebuilds it from the current page on each page
     * switch.
     */
    private Composite actionPanel;
    /**
     * Each of these two panels holds one navigation button as its first child, and updateFooter
     * takes getChildren()[0] of each.
     */
    private Composite previousButtonPanel;
    private Composite nextButtonPanel;
    /**
     * Center of the footer, refilled by the current page's prepareContent.
     */
    private Composite footerPanel;

    /**
     * Source of settings and of the message bundle. The constructor registers this window as its
     * listener, so onMessage(String) runs when the configuration notifies its listeners.
     */
    private ApplicationConfiguration appContext;

    // the sizing controller
    private ConversionContext sizingController;

    /**
     * Main fluid state. It is replaced by selectAggregate, selectFluidCategory, resetFluidStates,
     * a file load or a principle change, and set to null by fileNew.
     */
    private FluidModel fluidState;
    /**
     * Minimal and maximal fluid states. The select and reset methods set them only when the device
     * supports the main fluid and TRIPLE_FLOW is on, and null them otherwise. A file load takes
     * whatever the file holds.
     */
    private FluidModel secondaryFluidState;
    private FluidModel tertiaryFluidState;
    /**
     * Flow definition holding the nominal flow, the flow range and the norm condition;
     * updateFlowState rebuilds it whenever the flow type has to change.
     */
    protected FlowDefinition flowState;
    /**
     * Selected sizing result. setSelectedSizingResult ignores changes while a project is open, and
     * fileNew or setProjectOpen(false) clear it.
     */
    private SizingResult sizingResult;
    /**
     * Loaded from a file or set through setEnergyEfficiencyData. runAction attaches it to the
     * saved model separately from PersistableFluidModel.load.
     */
    private EnergyEfficiencyData energyEfficiencyData;
    /**
     * Created once in the constructor and never replaced, so callers of getModelData can keep the
     * reference.
     */
    private ValidationState modelData;
    /**
     * Meter ids. After a file load it holds at most the one meter of the stored result; after
     * selectMeasuringPrinciple, every meter the device lists; after fileNew, nothing.
     */
    private List supportedMeters;
    /**
     * Both maps are created once and handed out by their getters. File loads, fileNew and the test
     * routines clear and refill them in place, so holders of the reference see the new contents.
     */
    private Map meterParameters;
    private Map meterFeatures;

    /**
     * Success panel shown after a file load. The next load, fileNew and regenerateTestFiles
     * dispose it, each followed by a relayout of the notification area.
     */
    private LoadSuccessPanel loadingDialog = null;

    /**
     * True after a file load. isNewProject is its negation, which decides the close, load and new
     * confirmations and whether setSelectedSizingResult is ignored.
     */
    private boolean projectOpen;
    /**
     * Path of the loaded or last saved file, or null for a project never saved. A plain save with
     * a null path falls back to the Save As dialog.
     */
    private String filePath = null;
    /**
     * Project metadata; its name seeds the suggested file names for saving, mailing and PDF
     * export.
     */
    private ProjectData projectData;

    /**
     * Messages waiting to be shown. onMessage appends to it, and showPendingNotifications removes
     * each message once displayed.
     */
    private List pendingNotifications;
    /**
     * savedCursor holds the shell cursor from before the wait cursor. busyCursor is the wait
     * cursor that the next setBusyCursor(false) disposes.
     */
    private Cursor savedCursor;
    private Cursor busyCursor;
    /**
     * Last version string fetched by checkForUpdates; it is formatted into the update question.
     */
    private String latestVersion;
    /**
     * Page shown before the current one, recorded by showPage. The footer back button on the
     * settings page returns to it.
     */
    private TranslatableComposite previousPage;

    // these objects are used for testing the sizing model consistency
    private List startupEvents = null;
    /**
     * When true, main does not block in open and afterwards runs runTestMode or
     * regenerateTestFiles. buildTitle then appends a progress suffix.
     */
    private boolean testMode = false;

    // in test mode, we need the whole XML document
    private Document testDocument = null;
    private String testFilePath = null;

    // these files are supposed to be loaded, re-serialized, and stored with
    // all sizing results currently available
    private List testFiles = null;
    /**
     * Progress counters for regenerateTestFiles and the title. The index counts from 1 up to the
     * count, and the title time is now plus (count - index) times the factor in milliseconds. With
     * 10 files, index 3 and factor 1, that is 7 ms ahead.
     */
    private long testFileIndex = 0;
    private long testFileCount = 0;
    private long testTimeFactor = 1;

    /**
     * Startup order matters: configuration first (its debug flag picks the log level), then the
     * expiry check before any window. Notifications are gathered in a plain list until the window
     * exists, startup file events are queued for create(), and the display is disposed only after
     * open returns.
     */
    public static
    void main(String[] args) {
        ApplicationConfiguration appConfig = new ApplicationConfiguration();

        // Remember a potential error that occurred while loading the configuration,
        // however, do not throw the error, so the application can set up
        // its data structures and display the message to the user
        StatusException configError = null;
        try {
            appConfig.loadConfiguration();
        }
        catch (StatusException se) {
            configError = se;
        }

        // Initialize the logging
        configureLogging:
        {
            // Declared outside the try so the success log line below can print it.
            String loggingDirectory;
            try {
                // The working directory, made canonical and ending in the path separator, becomes
                // the log directory.
                loggingDirectory =
                        new File(".").getCanonicalPath() + File.separator;
                LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
                // Reset drops whatever configuration Logback made at startup. The two properties
                // are put after the reset and before doConfigure, so they are in the context when
                // logback.xml is parsed.
                lc.reset();
                lc.putProperty("logging-directory", loggingDirectory);
                // IS_DEBUG_ENABLED set to true gives the level debug; otherwise the level is info.
                lc.putProperty("logging-level",
                        appConfig.getBoolean(ApplicationKeys.IS_DEBUG_ENABLED) ? "debug" : "info");
                JoranConfigurator jc = new JoranConfigurator();
                jc.setContext(lc);
                // Any exception from this lookup or from doConfigure is caught below, so the
                // program continues with whatever logging state is left.
                final URL url = Application.class.getClassLoader().getResource("logback.xml");
                jc.doConfigure(url);
            }
            catch (Exception e) {
                System.err.println("could not configure the logging service");
                e.printStackTrace(System.err);
                // Leaves the labelled block early, skipping only the two startup log lines;
                // startup goes on without the configured logging.
                break configureLogging;
            }

            final Logger log = LoggerFactory.getLogger(Application.class);
            log.info("Starting " + (String) ApplicationDefaults.defaultLanguageResource.getCurrentResource()
                    + " version " + appConfig.getString(ApplicationKeys.COMPLETE_VERSION));
            log.info("Logging to directroy '{}'", loggingDirectory);
        }

        // Taken from the default language resource, the same text that buildTitle puts into the
        // title bar.
        final String appName = (String) ApplicationDefaults.defaultLanguageResource.getCurrentResource();
        {
            // check if we are dealing with a BETA version
            final Logger log = LoggerFactory.getLogger(Application.class);
            final ApplicationConfiguration c2 = appConfig;
            final String appVersion = (String) ApplicationDefaults.defaultLanguageResource.getCurrentResource();

            // A null date means no expiry is configured, and both checks are skipped.
            final Date expireDate = c2.getDate(ApplicationKeys.BETA_EXPIRY_DATE);
            if (expireDate != null) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTime(new Date());
                Calendar theBombs = Calendar.getInstance();
                theBombs.setTime(expireDate);

                // Past the expiry date, the error box is shown and main returns, so no Application
                // is ever created.
                if (currentDate.after(theBombs)) {
                    String strExpiredDate = c2.getDateFormat(LocalizationKeys.DATE_FORMAT).format(expireDate);
                    Display display = new Display();
                    Shell shell = new Shell(display);

                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.CANCEL);
                    messageBox.setText(appVersion + " - "
                            + c2.getString(ApplicationKeys.COMPLETE_VERSION));
                    messageBox.setMessage((new StringBuilder()).append("This BETA version has expired on ").append(strExpiredDate).append(".\nPlease obtain a newer package of the software.").toString());
                    messageBox.open();
                    log.info(new StringBuilder("Ending ").append(appName).append(" version ").append(appConfig.getString(ApplicationKeys.COMPLETE_VERSION)).toString());
                    return;

                }
                // Moves the current date one week ahead, so an expiry within the next seven days
                // warns but continues. Example: expiry on the 10th and today the 5th gives the
                // 12th, which is after the 10th, so the warning appears.
                currentDate.add(Calendar.DAY_OF_MONTH, 7);
                if (currentDate.after(theBombs)) {
                    String strExpiredDate = c2.getDateFormat(LocalizationKeys.DATE_FORMAT).format(expireDate);
                    Display display = new Display();
                    Shell shell = new Shell(display);

                    MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                    messageBox.setText((new StringBuilder()).append(appVersion).append(" - ").append(c2.getString(ApplicationKeys.COMPLETE_VERSION)).toString());
                    messageBox.setMessage((new StringBuilder()).append("This BETA version will expire on ").append(strExpiredDate).append(".\nPlease obtain a newer package of the software as the current version will not be usable any more after the mentioned date.").toString());
                    messageBox.open();

                    // SWT allows one Display per thread at a time, so this display is disposed
                    // before the update check and the window need one.
                    display.dispose();
                    shell.dispose();
                }
            }
        }

        // Only the options added below are registered, and they come solely from the updater. An
        // unknown option makes parsing fail; plain words remain as left-over arguments.
        Parser parser = new PosixParser();
        Options options = new Options();

        // add update reporter options, if any
        List optionList = DefaultApplicationUpdater.createCommandLineOptions();
        if (!optionList.isEmpty()) {
            for (Object anOptionList : optionList) {
                Option option = (Option) anOptionList;
                options.addOption(option);
            }
        }

        // Collected here because the window and its notification area do not exist yet; they are
        // moved to pendingNotifications just before open.
        List notifications = new ArrayList();

        // the command line parser
        CommandLine cmdLine = null;
        ResourceBundle messageBundle;

        // parse the command line options
        try {
            // On failure cmdLine stays null, which skips the update report and the file handling
            // further down.
            cmdLine = parser.parse(options, args);
        }
        catch (ParseException e) {
            log.error("failed to parse command line", e);
            messageBundle = appConfig.getMessageBundle();
            String header = messageBundle.getString("commandLine.parse.error.header");
            String message = messageBundle.getString("commandLine.parse.error.message");
            // The bundle texts hold the placeholders MESSAGE and HELP. They are replaced with the
            // parser error and with a usage listing 100 characters wide, using left padding 4 and
            // description padding 1.
            message = message.replace("MESSAGE", e.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(pw, 100, " ", null, options, 4, 1, null);
            message = message.replace("HELP", sw.getBuffer().toString());

            notifications.add(new StatusMessage(header, message, Severity.error));
        }

        // load error notifications from update reporter from the command line
        List updateNotifications = loadUpdateReportNotices(cmdLine, appConfig);

        // now fire up the application
        Application application = new Application(appConfig);
        // Construction only prepares the menu and toolbar managers; the widgets appear in open.
        // From here on, the JFace event loop passes exceptions thrown in listeners to
        // handleException.
        Window.setExceptionHandler(application);
        // The constructor leaves baseTitle unset, so it is filled in here before the window opens.
        application.baseTitle = (new StringBuilder()).append(appName).append(" ").append(appConfig.getString(ApplicationKeys.VERSION)).toString();
        // reportStatusException ends in onMessage, which only queues the message because the
        // notification area does not exist yet.
        if (configError != null) {
            application.reportStatusException(configError);
        }

        // Update report notices read from the command line replace the automatic update check;
        // only without them is UPDATE_FREQUENCY consulted.
        if (updateNotifications != null && !updateNotifications.isEmpty()) {
            notifications.addAll(updateNotifications);
        } else {
            try {
                // manually or a null frequency does nothing, and everyStart checks on every
                // launch. daily checks when no UPDATE_DATE is stored or when at least 86400000 ms
                // (24 hours) have passed since it. Any other value does nothing.
                UpdateFrequency updateFreq = application.appContext.getUpdateFrequency(ApplicationKeys.UPDATE_FREQUENCY);
                log.debug((new StringBuilder()).append("update frequency ").append(updateFreq != null ? updateFreq.toString() : "null").toString());
                if (updateFreq != null && !updateFreq.equals(UpdateFrequency.manually)) {
                    if (updateFreq.equals(UpdateFrequency.everyStart)) {
                        // This runs before the window exists, so checkForUpdates uses a temporary
                        // shell; with false it shows nothing when no update is found.
                        application.checkForUpdates(false);
                    } else {
                        if (updateFreq.equals(UpdateFrequency.daily)) {
                            Long updateZeit = application.appContext.getLong(ApplicationKeys.UPDATE_DATE);
                            if (updateZeit == null || System.currentTimeMillis() - updateZeit.longValue() >= 86400000L) {
                                application.checkForUpdates(false);
                            }
                        }
                    }
                }
            }
            catch (StatusException e) {
                log.error("StatusException", e);

                application.reportStatusException(e);
            }
        }

        // in case there is some left-over in the cmd line, assume it is
        // the file that we should open
        if (cmdLine != null) {
            java.util.List argList = cmdLine.getArgList();
            if (argList != null && !argList.isEmpty()) {
                // Exactly one left-over argument is treated as a project file; two or more produce
                // a usage error notification.
                if (argList.size() == 1) {
                    File file = new File((String) argList.get(0));
                    String filePath = file.getAbsolutePath();
                    // The document is read now but applied later: a fileLoaded event is queued in
                    // startupEvents and replayed by create() once the pages exist.
                    if (file.exists()) {
                        // load the file and then send the corresponding event
                        // directly to the application
                        org.w3c.dom.Document document = null;
                        try {
                            document = LoadFileAction.readXmlDocument(file.getAbsolutePath());
                        }
                        catch (StatusException e) {
                            application.reportStatusException(e);
                        }

                        // Null when reading failed; that failure was already reported, so no event
                        // is queued.
                        if (document != null) {
                            if (application.startupEvents == null) {
                                application.startupEvents = new ArrayList();
                            }
                            EventContext ec = (new EventContext(EventType.fileLoaded)).
                                    putValue("fileName", filePath).
                                    putValue("xmlDocument", document);
                            application.startupEvents.add(ec);
                        }
                    } else if (!filePath.endsWith("${load}")) {
                        // A missing path ending in the literal text ${load} is skipped without a
                        // notice. Any other missing file is logged and queued as an error that
                        // names the file.
                        log.error((new StringBuilder()).append("could not load file '").append(filePath).append("' because it does not exist").toString());
                        ResourceBundle bundle = appConfig.getMessageBundle();
                        String header = bundle.getString("commandLine.file.error.header");
                        String message = bundle.getString("commandLine.file.error.message");
                        message = message.replace("FILE", filePath);
                        notifications.add(new StatusMessage(header, message, Severity.error));
                    }
                } else {
                    // Same MESSAGE and HELP replacement as for a parse failure, with the left-over
                    // argument list as the message.
                    log.error((new StringBuilder()).append("failed to parse left-over command line arguments ").append(argList.toString()).toString());
                    messageBundle = appConfig.getMessageBundle();
                    String header = messageBundle.getString("commandLine.parse.error.header");
                    String message = messageBundle.getString("commandLine.parse.error.message");
                    message = message.replace("MESSAGE", argList.toString());
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    HelpFormatter hf = new HelpFormatter();
                    hf.printHelp(pw, 100, " ", null, options, 4, 1, null);
                    message = message.replace("HELP", sw.getBuffer().toString());
                    notifications.add(new StatusMessage(header, message, Severity.error));
                }
            }
        }

        // collect all notifications found until this point
        application.pendingNotifications.addAll(notifications);

        // Order here: the notifications are already queued, then open creates the window
        // (configureShell, createContents, the startup events). In normal mode open returns only
        // after the shell closes.
        try {
            // in test mode, we do not block during open
            if (!application.testMode) {
                // Without blocking, open returns right after the window appears, which lets test
                // mode drive the pages from here.
                application.setBlockOnOpen(true);
            }

            application.open();

            // in test mode, we now run the tests
            if (application.testMode) {
                // The test document takes priority; regenerateTestFiles runs only when no test
                // document is set.
                if (application.testDocument != null) {
                    application.runTestMode();

                } else if (application.testFiles != null) {
                    application.regenerateTestFiles();
                }

            }
            // Disposes the display used by the window and by any temporary shell, after the window
            // has closed.
            Display.getCurrent().dispose();

        }
        catch (Exception e) {
            // Exceptions from open or from the test routines end up here, and main still logs the
            // ending line below.
            log.error("unhandled exception", e);
            e.printStackTrace();
        }
        log.info(new StringBuilder("Ending ").append(appName).append(" version ").append(appConfig.getString(ApplicationKeys.COMPLETE_VERSION)).toString());
    }

    /**
     * Returns null when the command line is missing or has no update_report option, which makes
     * main fall back to the update schedule. Any exception while reading the report becomes a
     * one-item list holding an error message.
     */
    private static
    List loadUpdateReportNotices(CommandLine cmdLine, ApplicationConfiguration appContext) {
        // if we got a NULL option, just pass it along...
        if (cmdLine == null) {
            return null;
        }

        List updateNotifications = null;

        try {
            if (cmdLine.hasOption("update_report")) {
                new DefaultUpdater();
                updateNotifications = DefaultUpdater.readUpdateReport(
                        cmdLine.getOptionValue("update_report"), appContext);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            updateNotifications = new ArrayList();
            updateNotifications.add(new StatusMessage("Exception", e.toString(), Severity.error));
        }

        return updateNotifications;
    }

    // this method is called by JFace if an uncaught exception occurs in a listener
    @Override
    public
    void handleException(Throwable t) {
        // Turns a listener exception into an error notification. The title comes from the bundle
        // when available; the text comes from the exception plus its first stack frame.
        this.log.error("unhandled exception", t);

        // get title and message from message bundle and report view
        String title = "Unhandled exception";
        // Falls back to the English title when there is no configuration or bundle, or when the
        // key lookup throws.
        try {
            if (this.appContext != null) {
                final ResourceBundle b = this.appContext.getMessageBundle();
                if (b != null) {
                    title = b.getString("unhandledException.title");
                }
            }
        }
        catch (Exception e) {
            this.log.error("could not get message", e);
        }
        // With a null message, the simple class name is used, plus the cause when present. A
        // NullPointerException without message or cause gives NullPointerException, the marker,
        // at: and the top stack frame.
        String message = t.getMessage();
        if (message == null) {
            message = t.getClass().getSimpleName();
            if (t.getCause() != null) {
                message += " caused by " + t.getCause();
            }
        }
        // add the first entry to the stack trace
        StackTraceElement[] stack = t.getStackTrace();
        if (stack != null && stack.length > 0) {
            message += "<|LB|>at: " + stack[0];
        }

        // Goes through the three-argument onMessage, so before the notification area exists the
        // message waits in the queue.
        this.onMessage(title, message, Severity.error);
    }

    /**
     * Private, so only main creates the window. Order: the notification queue first, then the
     * listener registration and the controller wiring. addMenuBar and addToolBar run before the
     * window is created, because JFace reads these requests during creation.
     */
    private
    Application(ApplicationConfiguration c) {
        super((Shell) null);
        // Created first so any message reported during construction has a list to go into.
        pendingNotifications = new ArrayList();
        this.appContext = c;
        // Registers this window for configuration notifications, which arrive in
        // onMessage(String).
        this.appContext.addListener(this);

        // initialize all controllers, etc.
        this.supportedMeters = new ArrayList();

        this.sizingController = new ConversionContext(this);
        this.sizingController.setConfiguration(c);
        // The controller asks this window for the norm condition, which getNormCondition takes
        // from the current flow state.
        this.sizingController.setNormConditionHolder(this);

        this.modelData = new ValidationState();
        this.meterParameters = new HashMap();
        this.meterFeatures = new HashMap();

        // These only ask JFace to create a menu bar and a toolbar when the window is created;
        // createMenuManager decides whether a menu really appears.
        this.addMenuBar();
        this.addToolBar(SWT.FLAT | SWT.HORIZONTAL);
        this.projectOpen = false;
    }

    /**
     * Turns off the separator JFace would draw above the window contents.
     */
    @Override
    protected
    boolean showTopSeperator() {
        return false;
    }

    /**
     * checks if a new version is available
     *
     * @param noUpdateMessage
     *            if <b>true</b> a message box will be shown when remote version is not newer than current version
     */
    public final
    void checkForUpdates(boolean noUpdateMessage) {
        // Compares the running version with the one fetched from UPDATE_DIRECTORY_URL. When the
        // fetched one is newer, it asks the user, downloads under a progress dialog, and applies
        // the update only after a successful download. A missing or empty fetched version counts
        // as no update.
        ApplicationConfiguration c = this.appContext;
        URL url = c.getUpdateUrl(ApplicationKeys.UPDATE_DIRECTORY_URL);
        Updater fetchUpdater = new DefaultUpdater();

        // get resource bundle
        ResourceBundle textBundle = this.sizingController.getConfiguration().getMessageBundle();
        boolean updateAvailable = false;
        // check whether we already are in an active shell
        Shell activeShell = this.getShell();
        // Before the window exists getShell returns null, so a temporary shell hosts the dialogs
        // and is disposed at the end.
        boolean disposeShell = false;
        if (activeShell == null) {
            activeShell = new Shell();
            disposeShell = true;
        }

        String fetchedVersion = fetchUpdater.fetchUpdateVersion(url);

        // Stored even when null, because the update question formats this field.
        latestVersion = fetchedVersion;
        if (fetchedVersion != null && fetchedVersion.length() > 0) {
            String currentVersion = this.appContext.getString(ApplicationKeys.COMPLETE_VERSION);
            // A result of 0 means equal versions, above 0 means the local version is newer, and
            // below 0 means the fetched one is newer; only the last sets updateAvailable.
            int cmp = ApplicationConfiguration.compareVersions(currentVersion, fetchedVersion);
            if (cmp == 0) {
                log.info((new StringBuilder()).append("application (").append(currentVersion).append(") is up-to-date").toString());
            } else {
                if (cmp > 0) {
                    // our version is newer then server version
                    log.info((new StringBuilder()).append("application (").append(currentVersion).append(") is newer that remote update package (").append(fetchedVersion).append(")").toString());
                } else {
                    // a newer update is available
                    log.info((new StringBuilder()).append("application  (").append(currentVersion).append(") update is available (").append(fetchedVersion).append(")").toString());
                    updateAvailable = true;
                }
            }
        }

        if (updateAvailable) {
            // Inform about new version and ask for update
            MessageBox dialog = new MessageBox(activeShell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
            dialog.setText(textBundle.getString("update.messageBox.proposition.caption"));
            String msg = textBundle.getString("update.messageBox.proposition.message");
            // fill in new version
            msg = MessageFormat.format(msg, this.latestVersion, this.sizingController.getConfiguration().getString(ApplicationKeys.COMPLETE_VERSION));
            dialog.setMessage(msg);
            // open dialog
            int result = dialog.open();

            // User decided to update
            if (result == SWT.YES) {

                boolean success = false;
                try {
                    DownloadProgressDialog progressMonitor = new DownloadProgressDialog(this, activeShell);
                    // The download runs inside the dialog. success stays false when the runnable
                    // ends with either exception, and both cases are reported as
                    // update.downloadFailed.
                    progressMonitor.run(true, false, new UpdateDownloadRunnable(this, fetchUpdater));
                    success = true;
                }
                catch (InvocationTargetException e) {
                    this.log.error("failed to download update", e);
                    this.accepts(new UnhandledExceptionStatus(e, "update.downloadFailed"));
                }
                catch (InterruptedException e) {
                    this.log.error("failed to download update", e);
                    this.accepts(new UnhandledExceptionStatus(e, "update.downloadFailed"));
                }

                // applyUpdate runs only after the download returned normally.
                if (success) {
                    fetchUpdater.applyUpdate();
                }
            }
        } else {
            // already latest version
            if (noUpdateMessage) {
                // With noUpdateMessage, this box also appears when the fetch gave no version at
                // all, since updateAvailable stays false then.
                MessageBox alreadyLatestDialog = new MessageBox(activeShell, SWT.OK | SWT.ICON_INFORMATION);
                alreadyLatestDialog.setMessage(textBundle.getString("update.messageBox.declination.message"));
                alreadyLatestDialog.setText(textBundle.getString("update.messageBox.declination.caption"));
                alreadyLatestDialog.open();
            }
        }

        // Only the temporary shell is disposed, never the window's own shell.
        if (disposeShell) {
            activeShell.dispose();
        }
    }

    /**
     * JFace calls this while creating the window. Returning null means no menu bar, and
     * getMenuBarManager then returns null.
     */
    @Override
    protected
    MenuManager createMenuManager() {
        if (this.appContext.getFlag(GeneralKeys.SHOW_APPLICATION_MENU)) {
            MenuManager menuManager = new MenuManager("applicationMenu");
            buildMenu(menuManager);
            return menuManager;
        }
        return null;
    }

    /**
     * Creates three menus whose actions are keyed by bundle ids. Most ModelAction and ViewAction
     * entries get their model or view later from bindMenuActions, while Save As, update and exit
     * receive fresh actions here. onMessage(String) calls this again on a cleared manager.
     */
    private
    void buildMenu(MenuManager manager) {
        // Each key is used both as the label lookup and as the action id that findMenuAction
        // matches.
        ResourceBundle bundle = this.appContext.getMessageBundle();

        MenuManager fileMenuManager = new MenuManager(bundle.getString("menuBar.file"));
        MenuManager pageMenuManager = new MenuManager(bundle.getString("menuBar.page"));
        MenuManager helpMenuManager = new MenuManager(bundle.getString("menuBar.help"));

        manager.add(fileMenuManager);
        manager.add(pageMenuManager);
        manager.add(helpMenuManager);

        // File menu
        com.garnelor.kross.swt.action.ModelAction fileNewAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.new");
        fileMenuManager.add(fileNewAction);

        com.garnelor.kross.swt.action.ModelAction fileOpenAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.load");
        fileMenuManager.add(fileOpenAction);

        com.garnelor.kross.swt.action.ModelAction fileSaveAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.save");
        fileMenuManager.add(fileSaveAction);

        com.garnelor.kross.swt.action.ModelAction fileSaveAsItem = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.save_as");
        // Save As has no toolbar button, so its action is created and bound here instead of being
        // taken from a tool item.
        SaveAsFileAction saveAsFileAction = new SaveAsFileAction(this);
        bindAction(saveAsFileAction);
        fileSaveAsItem.setModel(saveAsFileAction);
        fileMenuManager.add(fileSaveAsItem);

        fileMenuManager.add(new Separator());

        com.garnelor.kross.swt.action.ModelAction fileSendAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.email");
        fileMenuManager.add(fileSendAction);

        com.garnelor.kross.swt.action.ModelAction filePrintAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.print");
        fileMenuManager.add(filePrintAction);

        com.garnelor.kross.swt.action.ModelAction filePdfAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.pdf");
        fileMenuManager.add(filePdfAction);

        fileMenuManager.add(new Separator());

        com.garnelor.kross.swt.action.ViewAction fileSettingsAction = new com.garnelor.kross.swt.action.ViewAction(
                this, "menuBar.settings");
        fileMenuManager.add(fileSettingsAction);

        fileMenuManager.add(new Separator());

        com.garnelor.kross.swt.action.ModelAction fileUpdatesItem = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.update");
        // The update and exit actions likewise exist only in the menu.
        ApplicationUpdateAction updatesAction = new ApplicationUpdateAction(this);
        bindAction(updatesAction);
        fileUpdatesItem.setModel(updatesAction);
        fileMenuManager.add(fileUpdatesItem);

        fileMenuManager.add(new Separator());

        com.garnelor.kross.swt.action.ModelAction fileExitItem = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.exit");
        ExitAction quitAction = new ExitAction(this);
        bindAction(quitAction);
        fileExitItem.setModel(quitAction);
        fileMenuManager.add(fileExitItem);

        // Page menu
        com.garnelor.kross.swt.action.ViewAction projectAction = new com.garnelor.kross.swt.action.ViewAction(
                this, "menuBar.project");
        // The principle entry is always added, but bindMenuActions gives it a view only when more
        // than one principle is supported.
        pageMenuManager.add(projectAction);

        com.garnelor.kross.swt.action.ViewAction principleAction = new com.garnelor.kross.swt.action.ViewAction(
                this, "menuBar.measuring_principle");
        pageMenuManager.add(principleAction);

        com.garnelor.kross.swt.action.ViewAction devicesAction = new com.garnelor.kross.swt.action.ViewAction(
                this, "menuBar.devices");
        pageMenuManager.add(devicesAction);

        com.garnelor.kross.swt.action.ViewAction fluidAction = new com.garnelor.kross.swt.action.ViewAction(
                this, "menuBar.fluid");
        pageMenuManager.add(fluidAction);

        com.garnelor.kross.swt.action.ViewAction resultListAction = new com.garnelor.kross.swt.action.ViewAction(
                this, "menuBar.result_list");
        pageMenuManager.add(resultListAction);

        // Help menu
        com.garnelor.kross.swt.action.ModelAction helpAboutAction = new com.garnelor.kross.swt.action.ModelAction(
                this, "menuBar.help_content.about");
        helpMenuManager.add(helpAboutAction);
    }

    /**
     * Requires the sidebar to exist. Both methods move the sash, relayout contentComposite and
     * switch which arrow button and whether the tree is visible; expanded shows the tree and only
     * expandButton.
     */
    public final
    void expandSidebar() {
        FormData sashData = (FormData) sash.getLayoutData();
        sashData.left = new FormAttachment(0, expandedSashPosition);
        contentComposite.layout();
        collapseButton.setVisible(false);
        expandButton.setVisible(true);
        measuringTaskTree.setVisible(true);
    }

    public final
    void collapseSidebar() {
        FormData sashData = (FormData) sash.getLayoutData();
        sashData.left = new FormAttachment(0, collapsedSashPosition);
        contentComposite.layout();
        collapseButton.setVisible(true);
        expandButton.setVisible(false);
        measuringTaskTree.setVisible(false);
    }

    /**
     * With SHOW_PROJECT_BAR off nothing is created: sash, buttons and tree stay null, and
     * expandSidebar or collapseSidebar would then fail on the null sash.
     */
    private void createSidebar() {
        // Check if we should show the sidebar
        if (!(this.appContext.getFlag(GeneralKeys.SHOW_PROJECT_BAR))) {
            return;
        }

        // Dragging the sash is handled by a SashMoveListener bound to this window.
        sash = new Sash(contentComposite, SWT.SMOOTH | SWT.BORDER | SWT.VERTICAL);
        sash.addListener(SWT.Selection, new SashMoveListener(this));

        FormData sashData = new FormData();
        sashData.top = new FormAttachment(0, 0);
        sashData.bottom = new FormAttachment(100, 0);
        sashData.left = new FormAttachment(collapsedSashPosition, 0);
        sash.setLayoutData(sashData);

        // The sidebar fills the space from the left edge up to the sash.
        Composite sidebarComposite = new Composite(contentComposite, SWT.BORDER);
        FormData leftData = new FormData();
        leftData.top = new FormAttachment(0, 0);
        leftData.bottom = new FormAttachment(100, 0);
        leftData.left = new FormAttachment(0, 0);
        leftData.right = new FormAttachment(sash, 0);
        sidebarComposite.setLayoutData(leftData);
        sidebarComposite.setLayout(new GridLayout(2, false));

        collapseButton = new Button(sidebarComposite, SWT.RIGHT | SWT.ARROW);
        collapseButton.setLayoutData(new GridData(
                SWT.LEFT, SWT.TOP, false, false, 1, 1));
        collapseButton.addSelectionListener(new FirstActionListener(this));

        expandButton = new Button(sidebarComposite, SWT.LEFT | SWT.ARROW);
        expandButton.setLayoutData(new GridData(
                SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        expandButton.addSelectionListener(new SecondActionListener(this));

        // The two arrow buttons share the first grid row, and the tree spans both columns below
        // them.
        measuringTaskTree = new Tree(sidebarComposite, SWT.BORDER);
        measuringTaskTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Add some fictive content
        for (int iMT = 0; iMT < 4; iMT++) {
            TreeItem newTaskItem = new TreeItem(measuringTaskTree, 0);
            newTaskItem.setText("Measuring task - " + (iMT + 1));

            // Math.random() * 4 + 0.5, truncated, gives 0 to 4 devices per task: a random value of
            // 0.1 gives 0.9 and so 0 devices, and 0.9 gives 4.1 and so 4.
            int nbDevices = (int) (Math.random() * 4 + 0.5);
            for (int iD = 0; iD < nbDevices; iD++) {
                TreeItem newDeviceItem = new TreeItem(newTaskItem, 0);
                newDeviceItem.setText("Device - " + (iD + 1));
            }
        }

        // Start with closed sidebar
        collapseSidebar();
    }

    // Used to apply instance fields on action before its execution
    private
    void bindAction(BaseAction action) {
        // An action needs its localization, event sink, report source and sizing context before it
        // runs. Every toolbar action and every menu-only action passes through here.
        action.setLocalization(this.appContext);
        action.setEventSink(this);
        action.setReportSource(this);
        action.setContext(this.sizingController);
    }

    /**
     * Builds each toolbar item with its data keys and creates the pages as children of the content
     * panel. It then loads images, registers pages as configuration listeners, sets the texts and
     * binds the menu. Later steps read the data set by earlier ones, so the order matters.
     */
    private
    void createToolBarItems(final Composite toolbarComposite) {
        // The toolbar exists because the constructor called addToolBar.
        ToolBar toolBar = (ToolBar) getToolBarControl();
        Display display = toolBar.getDisplay();

        // Determine ToolBar toolbarSize
        String style = appContext.getString(GeneralKeys.TOOLBAR_STYLE);
        // Must come before the image loop and updateToolItemTexts, which both read toolbarSize.
        toolbarSize = IconSize.valueOf(style);

        // Filled in creation order, which is also the toolbar order.
        toolItems = new ArrayList();

        // new project button
        ToolItem newItem = new ToolItem(toolBar, SWT.PUSH);
        // Push items carry an action under actionInstance, and check items carry a page under
        // pageInstance; handleEvent tries the page first.
        this.newToolItem = newItem;
        this.toolItems.add(newItem);
        newItem.setData("buttonLabelKey", "toolbar.new");
        newItem.setData("imageName", "new.png");
        newItem.setData("toolTipKey", "toolbar.hint.new");

        NewFileAction newFileAction = new NewFileAction(this);
        bindAction(newFileAction);
        newItem.setData("actionInstance", newFileAction);

        // Create second toolbar button for project loading
        ToolItem loadItem = new ToolItem(toolBar, SWT.PUSH);
        this.loadToolItem = loadItem;
        this.toolItems.add(loadItem);
        loadItem.setData("buttonLabelKey", "toolbar.load");
        loadItem.setData("imageName", "load.png");
        loadItem.setData("toolTipKey", "toolbar.hint.load");

        LoadFileAction loadFileAction = new LoadFileAction(this);
        bindAction(loadFileAction);
        loadItem.setData("actionInstance", loadFileAction);

        // show save button
        ToolItem saveItem = new ToolItem(toolBar, SWT.PUSH);
        this.saveToolItem = saveItem;
        this.toolItems.add(saveItem);
        saveItem.setData("buttonLabelKey", "toolbar.save");
        saveItem.setData("imageName", "save.png");
        saveItem.setData("toolTipKey", "toolbar.hint.save");

        SaveFileAction saveFileAction = new SaveFileAction(this);
        bindAction(saveFileAction);
        saveItem.setData("actionInstance", saveFileAction);

        // Separators are not added to toolItems, so they get no image, text or listener.
        new ToolItem(toolBar, SWT.SEPARATOR);

        // Create project tool item & page
        ToolItem projectItem = new ToolItem(toolBar, SWT.CHECK);
        this.projectToolItem = projectItem;
        this.toolItems.add(projectItem);
        // Each page is created with the content panel as parent, so all pages share its
        // StackLayout and only the top control is visible.
        ProjectInfoTab page = new ProjectInfoTab(toolbarComposite, SWT.BORDER, this);
        projectItem.setData("pageInstance", page);
        projectItem.setData("buttonLabelKey", "toolbar.project");
        projectItem.setData("imageName", "project.png");
        projectItem.setData("toolTipKey", "toolbar.hint.project");

        // Create measuring principle tool item & page
        if (ApplicationDefaults.supportedMeasuringPrinciples.size() > 1) {
            // Created only with more than one measuring principle, which is why
            // measuringPrincipleToolItem can be null.
            ToolItem principleItem = new ToolItem(toolBar, SWT.CHECK);
            this.measuringPrincipleToolItem = principleItem;
            this.toolItems.add(principleItem);
            MeasuringPrincipleView principlePage = new MeasuringPrincipleView(
                    toolbarComposite, SWT.BORDER, this);
            principleItem.setData("pageInstance", principlePage);
            principleItem.setData("buttonLabelKey", "toolbar.measuring_principle");
            principleItem.setData("imageName", "measuring.png");
            principleItem.setData("toolTipKey", "toolbar.hint.measuring_principle");
        }

        // Create devices tool item & page
        ToolItem devicesItem = new ToolItem(toolBar, SWT.CHECK);
        this.devicesToolItem = devicesItem;
        this.toolItems.add(devicesItem);
        MeterPage meterPage = new MeterPage(toolbarComposite, SWT.BORDER, this);
        devicesItem.setData("pageInstance", meterPage);
        devicesItem.setData("buttonLabelKey", "toolbar.devices");
        devicesItem.setData("imageName", "device.png");
        devicesItem.setData("toolTipKey", "toolbar.hint.devices");

        ToolItem fluidItem = new ToolItem(toolBar, SWT.CHECK);
        this.fluidToolItem = fluidItem;
        this.toolItems.add(fluidItem);
        FluidPage fluidPage = new FluidPage(toolbarComposite, SWT.BORDER, this);
        fluidItem.setData("pageInstance", fluidPage);
        fluidItem.setData("buttonLabelKey", "toolbar.fluid");
        fluidItem.setData("imageName", "fluid.png");
        fluidItem.setData("toolTipKey", "toolbar.hint.fluid");

        // Create results tool item & page
        ToolItem resultsItem = new ToolItem(toolBar, SWT.CHECK);
        this.resultListToolItem = resultsItem;
        this.toolItems.add(resultsItem);
        // The results page is a SwitchablePage. handleEvent, updateToolItemStates and updateFooter
        // treat it specially through the resultPage data key.
        SwitchablePage switchablePage = new SwitchablePage(toolbarComposite, SWT.NONE, this);
        resultsItem.setData("pageInstance", switchablePage);
        resultsItem.setData("buttonLabelKey", "toolbar.result_list");
        resultsItem.setData("imageName", "results.png");
        resultsItem.setData("toolTipKey", "toolbar.hint.result_list");

        // Create mail compose toolbar item
        new ToolItem(toolBar, SWT.SEPARATOR);
        ToolItem emailItem = new ToolItem(toolBar, SWT.PUSH);
        this.emailToolItem = emailItem;
        this.toolItems.add(emailItem);
        emailItem.setData("buttonLabelKey", "toolbar.email");
        emailItem.setData("imageName", "email.png");
        emailItem.setData("toolTipKey", "toolbar.hint.email");

        SendMailAction sendMailAction = new SendMailAction(this);
        bindAction(sendMailAction);
        emailItem.setData("actionInstance", sendMailAction);

        // Create print toolbar item
        ToolItem printItem = new ToolItem(toolBar, SWT.PUSH);
        this.printToolItem = printItem;
        this.toolItems.add(printItem);
        printItem.setData("buttonLabelKey", "toolbar.print");
        printItem.setData("imageName", "print.png");
        printItem.setData("toolTipKey", "toolbar.hint.print");

        PrintFileAction printFileAction = new PrintFileAction(this);
        bindAction(printFileAction);
        printItem.setData("actionInstance", printFileAction);

        // Create the PDF-export toolbar item
        ToolItem pdfItem = new ToolItem(toolBar, SWT.PUSH);
        this.pdfToolItem = pdfItem;
        this.toolItems.add(pdfItem);
        pdfItem.setData("buttonLabelKey", "toolbar.pdf");
        pdfItem.setData("imageName", "pdf.png");
        pdfItem.setData("toolTipKey", "toolbar.hint.pdf");

        ExportPdfAction exportAction = new ExportPdfAction(this);
        bindAction(exportAction);
        pdfItem.setData("actionInstance", exportAction);

        // separator filling the remaining space
        ToolItem placeholder = new ToolItem(toolBar, SWT.SEPARATOR);
        // A width of -2 is the SWT fill value for separators; it pushes the settings and help
        // items to the right end.
        placeholder.setWidth(-2);

        // Create settings toolbar item
        ToolItem settingsItem = new ToolItem(toolBar, SWT.CHECK);
        this.settingsToolItem = settingsItem;
        this.toolItems.add(settingsItem);
        GeneralSettingsPage settingsPage = new GeneralSettingsPage(
                toolbarComposite, SWT.BORDER, this);
        settingsItem.setData("pageInstance", settingsPage);
        settingsItem.setData("buttonLabelKey", "toolbar.settings");
        settingsItem.setData("imageName", "settings.png");
        settingsItem.setData("toolTipKey", "toolbar.hint.settings");

        // Create help & about toolbar item
        ToolItem helpItem = new ToolItem(toolBar, SWT.PUSH);
        this.helpToolItem = helpItem;
        this.toolItems.add(helpItem);
        helpItem.setData("buttonLabelKey", "toolbar.help");
        helpItem.setData("imageName", "help.png");
        helpItem.setData("toolTipKey", "toolbar.hint.help");

        // The about action additionally receives the content panel.
        AboutAction aboutAction = new AboutAction(this, toolbarComposite);
        bindAction(aboutAction);
        helpItem.setData("actionInstance", aboutAction);

        // Load images
        for (Object toolItem1 : this.toolItems) {
            // Every item in toolItems has an imageName, so each gets images, a selection listener
            // and a listener registration.
            final ToolItem toolItem = (ToolItem) toolItem1;

            String imageName = (String) toolItem.getData("imageName");
            Image image;
            Image disabledImage;
            Image hotImage;
            // Three variants with the same file name are loaded from the normal, disabled and
            // active folders.
            if (imageName != null) {
                image = ResourceImages.load(display, "/com/garnelor/kross/res/toolbar/normal/" + imageName);
                disabledImage = ResourceImages.load(display, "/com/garnelor/kross/res/toolbar/disabled/" + imageName);
                hotImage = ResourceImages.load(display, "/com/garnelor/kross/res/toolbar/active/" + imageName);

                // Scaling copies the image data into a new image at 36 by 30 and disposes the
                // original, so each variant ends up as one live image.
                if (this.toolbarSize == IconSize.small ||
                        this.toolbarSize == IconSize.smallNoText) {
                    // Scale images
                    Image oldImage; // Save old image to delete it later
                    oldImage = image;
                    image = new Image(display, oldImage.getImageData().scaledTo(36, 30));
                    oldImage.dispose();

                    oldImage = disabledImage;
                    disabledImage = new Image(display, oldImage.getImageData().scaledTo(36, 30));
                    oldImage.dispose();

                    oldImage = hotImage;
                    hotImage = new Image(display, oldImage.getImageData().scaledTo(36, 30));
                    oldImage.dispose();
                }

                toolItem.setImage(image);
                toolItem.setDisabledImage(disabledImage);
                toolItem.setHotImage(hotImage);
                // Selections go to handleEvent, which dispatches on the item's data.
                toolItem.addListener(SWT.Selection, this);

                final Object pageInstance = toolItem.getData("pageInstance");
                // pageInstance is null for action items and is passed to registerListener as it
                // is.
                ApplicationConfiguration.registerListener(this.appContext, pageInstance);
            }
        }

        // Texts come first, then the menu binding; bindMenuActions reads the tool item fields and
        // the actionInstance data set above.
        updateToolItemTexts();
        bindMenuActions();

        // The toolbar background is drawn with an image scaled to the toolbar height
        int height = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        Image backgroundImage;
        backgroundImage = ResourceImages.load(
                toolBar.getDisplay(), "/com/garnelor/kross/res/toolbar/background.png");
        // Only the height is adapted and the width stays the image's own. Example: a 40 pixel high
        // image on a 56 pixel toolbar is rescaled to height 56 and the original is disposed.
        if (backgroundImage.getBounds().height != height) {
            Image oldImage = backgroundImage;
            backgroundImage = new Image(toolBar.getDisplay(),
                    oldImage.getImageData().scaledTo(oldImage.getBounds().width, height));
            oldImage.dispose();
        }
        toolBar.setBackgroundImage(backgroundImage);
    }

    /**
     * Gives each menu action the same action object or page as the matching tool item, so menu and
     * toolbar run identical instances. Must run after both buildMenu and createToolBarItems, and
     * again after each menu rebuild.
     */
    private
    void bindMenuActions() {
        if (!(this.appContext.getFlag(GeneralKeys.SHOW_APPLICATION_MENU))) {
            return;
        }

        com.garnelor.kross.swt.action.ModelAction action;
        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.load");
        action.setModel((BaseAction) this.loadToolItem.getData("actionInstance"));

        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.save");
        action.setModel((BaseAction) this.saveToolItem.getData("actionInstance"));

        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.new");
        action.setModel((BaseAction) this.newToolItem.getData("actionInstance"));

        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.email");
        action.setModel((BaseAction) this.emailToolItem.getData("actionInstance"));

        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.print");
        action.setModel((BaseAction) this.printToolItem.getData("actionInstance"));

        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.pdf");
        action.setModel((BaseAction) this.pdfToolItem.getData("actionInstance"));

        action = (com.garnelor.kross.swt.action.ModelAction) findMenuAction("menuBar.help_content.about");
        action.setModel((BaseAction) this.helpToolItem.getData("actionInstance"));

        com.garnelor.kross.swt.action.ViewAction viewAction;
        viewAction = (com.garnelor.kross.swt.action.ViewAction) findMenuAction("menuBar.project");
        viewAction.setView((TranslatableComposite) this.projectToolItem.getData("pageInstance"));

        // Mirrors the condition under which the principle tool item exists.
        if (ApplicationDefaults.supportedMeasuringPrinciples.size() > 1) {
            viewAction = (com.garnelor.kross.swt.action.ViewAction) findMenuAction("menuBar.measuring_principle");
            viewAction.setView((TranslatableComposite) this.measuringPrincipleToolItem.getData("pageInstance"));
        }

        viewAction = (com.garnelor.kross.swt.action.ViewAction) findMenuAction("menuBar.devices");
        viewAction.setView((TranslatableComposite) this.devicesToolItem.getData("pageInstance"));

        viewAction = (com.garnelor.kross.swt.action.ViewAction) findMenuAction("menuBar.fluid");
        viewAction.setView((TranslatableComposite) this.fluidToolItem.getData("pageInstance"));

        viewAction = (com.garnelor.kross.swt.action.ViewAction) findMenuAction("menuBar.result_list");
        viewAction.setView((TranslatableComposite) this.resultListToolItem.getData("pageInstance"));

        viewAction = (com.garnelor.kross.swt.action.ViewAction) findMenuAction("menuBar.settings");
        viewAction.setView((TranslatableComposite) this.settingsToolItem.getData("pageInstance"));
    }

    /**
     * Walks one level of submenus and returns the first action whose id equals key, or null when
     * none matches. Items directly in the menu bar are not examined, only those inside a
     * MenuManager.
     */
    public final
    com.garnelor.kross.swt.action.BaseAction findMenuAction(String key) {
        MenuManager menuManager = getMenuBarManager();
        for (final Object aList : Arrays.asList(menuManager.getItems())) {
            final IContributionItem contribItem = (IContributionItem) aList;
            if (contribItem instanceof MenuManager) {
                final MenuManager subMenuManager = (MenuManager) contribItem;
                for (final Object anothaList : Arrays.asList(subMenuManager.getItems())) {
                    final IContributionItem subContribItem = (IContributionItem) anothaList;
                    if (subContribItem instanceof ActionContributionItem) {
                        final ActionContributionItem subCtrbItem = (ActionContributionItem) subContribItem;
                        final com.garnelor.kross.swt.action.BaseAction action = (com.garnelor.kross.swt.action.BaseAction) subCtrbItem.getAction();
                        if (action.getId().equals(key)) {
                            return action;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called when jFace application window is created
     */
    @Override
    protected
    Control createContents(Composite parent

    ) {
        // Build order matters. The sidebar comes first because later parts attach to the sash,
        // then the header, notification area, sash form and footer from top to bottom, then the
        // toolbar pages, which need the content panel as parent.
        ShellIcons.applyIcons(this.getShell());
        this.contentComposite = new Composite(parent, SWT.NONE);
        this.contentComposite.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        FormLayout fl = new FormLayout();
        this.contentComposite.setLayout(fl);

        // add sidebar
        createSidebar();

        // header
        Composite headerComposite = new Composite(this.contentComposite, SWT.NONE);
        WidgetLocker.lockWidget(headerComposite);
        FormData headerLayoutData = new FormData();
        // The header is a fixed band 40 pixels high at the top, right of the sash.
        headerLayoutData.bottom = new FormAttachment(0, 40);
        headerLayoutData.top = new FormAttachment(0);
        headerLayoutData.left = new FormAttachment(this.sash);
        headerLayoutData.right = new FormAttachment(100);
        GridLayout contentLayout = new GridLayout();
        contentLayout.marginHeight = 0;
        contentLayout.marginWidth = 0;
        headerComposite.setLayout(contentLayout);
        headerComposite.setLayoutData(headerLayoutData);

        // The header band is 40 pixels high as well, and updateNotificationLayout adds the same 40
        // when it places the notification area's bottom edge.
        int FOOTER_HEIGHT = 40;
        {
            Composite composite = new Composite(headerComposite, SWT.NONE);
            GridLayout gl = new GridLayout(2, false);
            gl.marginHeight = 0;
            gl.marginWidth = 0;

            // INHERIT_DEFAULT passes the blue background down, so the info and action panels show
            // the same color.
            composite.setBackground(ChartColors.toSwtColor(ChartColors.blue, this.contentComposite.getDisplay()));
            composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            composite.setLayout(gl);

            {
                // The title sits on the left without grabbing width; the action panel on the right
                // grabs the rest.
                this.infoPanel = new Composite(composite, SWT.NONE);
                GridData gridData2 = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
                this.infoPanel.setLayoutData(gridData2);
                RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
                rowLayout.marginTop = 8;
                rowLayout.marginLeft = 12;
                rowLayout.wrap = false;
                rowLayout.pack = false;
                rowLayout.center = false;

                this.infoPanel.setLayout(rowLayout);
            }

            {
                this.actionPanel = new Composite(composite, SWT.NONE);
                GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
                this.actionPanel.setLayoutData(gd);
                RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
                rowLayout.marginTop = 6;
                rowLayout.wrap = false;
                rowLayout.pack = false;
                rowLayout.center = false;
                this.actionPanel.setLayout(rowLayout);

            }
        }

        WidgetLocker.lockWidget(this.contentComposite);

        // notification area below the header
        this.notificationArea = new Composite(this.contentComposite, SWT.NONE);
        // No bottom attachment yet; updateNotificationLayout adds one sized to the children.
        GridLayout notificationAreaLayout = new GridLayout(1, false);
        this.notificationArea.setLayout(notificationAreaLayout);
        FormData formData = new FormData();
        formData.top = new FormAttachment(headerComposite);
        formData.left = new FormAttachment(this.sash);
        formData.right = new FormAttachment(100);
        this.notificationArea.setLayoutData(formData);

        // The main sash form which splits the content panel and the detail panel
        mainSashForm = new SashForm(this.contentComposite, SWT.NONE);
        // Pages fill from below the notification area to 40 pixels above the bottom, leaving the
        // footer band.
        FormData gdContent = new FormData();
        gdContent.top = new FormAttachment(this.notificationArea);
        gdContent.bottom = new FormAttachment(100, -FOOTER_HEIGHT);
        gdContent.left = new FormAttachment(this.sash);
        gdContent.right = new FormAttachment(100, 0);
        mainSashForm.setLayoutData(gdContent);
        mainSashForm.setLayout(new FillLayout());

        // Returned below as the window contents, so getContents, getCurrentPage and showPage all
        // work on this panel and its StackLayout.
        Composite contentPanel = new Composite(mainSashForm, SWT.NONE);

        // The detail panel shows detail information like popup help
        this.detailPanel = new Composite(mainSashForm, SWT.BORDER);
        // Hidden, with the sash form maximized to the pages, until showDetailPage or
        // fitDetailPanelWidth changes that.
        this.detailPanel.setVisible(false);
        StackLayout sl = new StackLayout();
        sl.marginWidth = 0;
        sl.marginHeight = 0;
        this.detailPanel.setLayout(sl);
        mainSashForm.setMaximizedControl(contentPanel);

        // footer
        Composite footerComposite = new Composite(this.contentComposite, SWT.NONE);
        FormData footerLayoutData = new FormData();
        footerLayoutData.top = new FormAttachment(mainSashForm, 0);
        footerLayoutData.bottom = new FormAttachment(100, 0);
        footerLayoutData.left = new FormAttachment(this.sash, 0);
        footerLayoutData.right = new FormAttachment(100, 0);
        GridLayout footerLayout = new GridLayout();
        footerLayout.marginHeight = 0;
        footerLayout.marginWidth = 0;
        footerComposite.setLayout(footerLayout);
        footerComposite.setLayoutData(footerLayoutData);

        // Three columns: the previous button panel, the centered footer content and the next
        // button panel.
        Composite footerBar = new Composite(footerComposite, SWT.NONE);
        GridLayout footerBarLayout = new GridLayout(3, false);
        footerBarLayout.marginHeight = 0;
        footerBarLayout.marginWidth = 0;
        footerBar.setBackground(ChartColors.toSwtColor(ChartColors.blue, this.contentComposite.getDisplay()));
        footerBar.setBackgroundMode(SWT.INHERIT_DEFAULT);
        footerBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        footerBar.setLayout(footerBarLayout);

        this.previousButtonPanel = new Composite(footerBar, SWT.NONE);
        GridData previousPanelData = new GridData();
        previousPanelData.grabExcessVerticalSpace = true;
        previousPanelData.grabExcessHorizontalSpace = false;
        previousPanelData.horizontalAlignment = SWT.LEFT;
        previousPanelData.verticalAlignment = SWT.FILL;
        this.previousButtonPanel.setLayoutData(previousPanelData);
        GridLayout previousPanelLayout = new GridLayout();
        previousPanelLayout.marginHeight = 0;
        this.previousButtonPanel.setLayout(previousPanelLayout);

        this.footerPanel = new Composite(footerBar, SWT.NONE);
        GridData footerPanelData = new GridData();
        footerPanelData.grabExcessVerticalSpace = true;
        footerPanelData.grabExcessHorizontalSpace = true;
        footerPanelData.horizontalAlignment = SWT.CENTER;
        footerPanelData.verticalAlignment = SWT.FILL;
        this.footerPanel.setLayoutData(footerPanelData);
        RowLayout footerPanelLayout = new RowLayout(SWT.HORIZONTAL);
        footerPanelLayout.marginTop = 6;
        footerPanelLayout.wrap = false;
        footerPanelLayout.pack = false;
        footerPanelLayout.center = true;
        this.footerPanel.setLayout(footerPanelLayout);

        this.nextButtonPanel = new Composite(footerBar, SWT.NONE);
        GridData nextPanelData = new GridData();
        nextPanelData.grabExcessVerticalSpace = true;
        nextPanelData.grabExcessHorizontalSpace = false;
        nextPanelData.horizontalAlignment = SWT.RIGHT;
        nextPanelData.verticalAlignment = SWT.FILL;
        this.nextButtonPanel.setLayoutData(nextPanelData);
        GridLayout nextPanelLayout = new GridLayout();
        nextPanelLayout.marginHeight = 0;
        this.nextButtonPanel.setLayout(nextPanelLayout);

        // navigation buttons
        Display display = this.contentComposite.getDisplay();
        // Each button is the first and only child of its panel, which updateFooter relies on
        // through getChildren()[0].
        Button previousButton = new Button(this.previousButtonPanel, SWT.NO_FOCUS);
        Image prevImage = ResourceImages.load(display,
                "/com/garnelor/kross/res/graphic/buttons/prev.png");
        Image prevDisabledImage = ResourceImages.load(display,
                "/com/garnelor/kross/res/graphic/buttons/prev_disabled.png");
        GridData previousButtonData = new GridData();
        previousButtonData.widthHint = 120;
        previousButtonData.heightHint = 26;
        previousButtonData.grabExcessVerticalSpace = true;
        previousButton.setLayoutData(previousButtonData);
        // This text is replaced by applyFooterButton on the first footer update.
        previousButton.setText("Previous");
        previousButton.addPaintListener(new LeftImagePainter(this, prevImage, prevDisabledImage));
        // Footer buttons share handleEvent with the tool items. applyFooterButton stores the
        // target page under pageInstance, so a click switches pages the same way a tool item does.
        previousButton.addListener(SWT.Selection, this);
        previousButton.setBackground(ChartColors.toSwtColor(ChartColors.blue, display));

        Button nextButton = new Button(this.nextButtonPanel, SWT.NO_FOCUS);
        Image nextImage = ResourceImages.load(display,
                "/com/garnelor/kross/res/graphic/buttons/next.png");
        Image nextDisabledImage = ResourceImages.load(display,
                "/com/garnelor/kross/res/graphic/buttons/next_disabled.png");
        GridData nextButtonData = new GridData();
        nextButtonData.widthHint = 120;
        nextButtonData.heightHint = 26;
        nextButtonData.grabExcessVerticalSpace = true;
        nextButton.setLayoutData(nextButtonData);
        nextButton.setText("Next");
        nextButton.addPaintListener(new RightImagePainter(this, nextImage, nextDisabledImage));
        nextButton.addListener(SWT.Selection, this);
        nextButton.setBackground(ChartColors.toSwtColor(ChartColors.blue, display));

        WidgetLocker.lockWidget(footerComposite);

        // the pages are stacked in the content panel
        StackLayout pageStack = new StackLayout();
        pageStack.marginWidth = 0;
        pageStack.marginHeight = 0;
        contentPanel.setLayout(pageStack);
        // Pages are created here with contentPanel as parent; this also fills the tool item fields
        // the following lines use.
        createToolBarItems(contentPanel);
        // The project page is made visible directly through the stack layout, not through
        // showPage, so its load is not called and previousPage stays null.
        this.projectToolItem.setSelection(true);
        pageStack.topControl = (Control) this.projectToolItem.getData("pageInstance");
        pageStack.topControl.setFocus();
        // JFace stores the contents only after this method returns, so getCurrentPage is null
        // during this refresh and the footer takes its no-page branch.
        refreshAll();
        contentPanel.layout();
        parent.layout();
        // The notification area exists now, so the messages queued by main are shown.
        showPendingNotifications();
        return contentPanel;
    }

    @Override
    public
    void create() {
        // super.create runs configureShell and createContents, so the queued startup events are
        // applied only once the pages and contents exist.
        super.create();

        // Each queued event runs on its own; a failing one is reported and the rest still run.
        if (this.startupEvents != null && !this.startupEvents.isEmpty()) {
            for (Object startupEvent : this.startupEvents) {
                try {
                    this.accept((EventContext) startupEvent);
                }
                catch (StatusException se) {
                    this.reportStatusException(se);
                }
            }
        }
    }

    @Override
    protected
    void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(buildTitle());
        // Both the minimum and the initial size come from the configuration, as pixel values for
        // the shell.
        newShell.setMinimumSize(this.appContext.getInteger(GeneralKeys.APPLICATION_MIN_WIDTH),
                this.appContext.getInteger(GeneralKeys.APPLICATION_MIN_HEIGHT));
    }

    @Override
    protected
    Point getInitialSize() {
        return new Point(this.appContext.getInteger(GeneralKeys.APPLICATION_WIDTH),
                this.appContext.getInteger(GeneralKeys.APPLICATION_HEIGHT));
    }

    public final
    ConversionContext getController() {
        return this.sizingController;
    }

    @Override
    protected
    void handleShellCloseEvent() {
        // if something is still registered, we remove this before quitting
        {
            // The current page is deactivated before anything else, even when the user then
            // cancels closing.
            TranslatableComposite page = this.getCurrentPage();
            if (page != null) {
                page.onDeactivate();
            }
        }

        // isNewProject is true whenever no project file is loaded, so closing then asks for
        // confirmation. With a loaded project the window closes directly.
        if (isNewProject()) {
            ResourceBundle bundle = this.appContext.getMessageBundle();

            MessageBox messagePopup = new MessageBox(this.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            messagePopup.setText(bundle.getString("exit.confirm.title"));
            messagePopup.setMessage(bundle.getString("exit.confirm.text"));

            int result = messagePopup.open();
            if (result == SWT.YES) {
                super.handleShellCloseEvent();
            } else {
                // Answering No keeps the shell open; only the return code is set.
                setReturnCode(OK);
            }
            return;
        }

        super.handleShellCloseEvent();
    }

    @Override
    public
    void handleEvent(final Event event) {
        // Ignore events with NULL widgets
        final Widget widget = event.widget;
        // Shared listener for tool items and footer buttons. A page under pageInstance wins over
        // an action under actionInstance, and a widget with neither gets a warning box.
        if (widget == null) {
            log.warn((new StringBuilder()).append("got an event without a widget: ").append(event).toString());
            return;
        }
        final String name;
        // The text serves only in log and warning messages; with a toolbar style without labels it
        // is empty.
        if (widget instanceof ToolItem) {
            name = ((ToolItem) widget).getText();
        } else {
            if (widget instanceof Button) {
                name = ((Button) widget).getText();
            } else {
                log.warn((new StringBuilder()).append("got an event that originated not from a button or tool item: ").append(event).toString());
                return;
            }
        }

        // Run tool items with page instances
        TranslatableComposite page;
        page = (TranslatableComposite) widget.getData("pageInstance");
        if (page != null) {

            // For the results page the resultPage data decides. details with a selected result
            // shows that result; list returns to the result list and rebuilds the footer, info and
            // detail panels. Anything else switches to the page normally.
            if (page instanceof SwitchablePage) {
                final SizingResult sizingResult0 = this.sizingResult;
                final SwitchablePage switchablePage = (SwitchablePage) page;

                // updateFooter sets details on the next footer button. list is set on the previous
                // footer button and, while the results page is shown, on its tool item by
                // updateToolItemStates.
                final boolean isDetailButton = (widget.getData("resultPage") != null
                        && widget.getData("resultPage").equals("details")
                        && sizingResult0 != null);
                final boolean isListButton = (widget.getData("resultPage") != null && widget.getData("resultPage").equals("list"));

                if (isDetailButton) {
                    this.syncToolItemSelection();

                    // showPage is not called here, so previousPage and the footer content stay as
                    // they were.
                    switchablePage.getResultPage().showResult(sizingResult0);
                } else {
                    if (isListButton) {
                        this.syncToolItemSelection();
                        switchablePage.showResultPage();
                        this.updateFooter(true);
                        this.updateInfoPanel(true);
                        this.updateDetailPanel(true);
                    } else {
                        this.showPage(page);
                    }
                }
            } else {
                this.showPage(page);
            }
            return;
        }

        // Run tool items with action instances
        BaseAction action;
        action = (BaseAction) widget.getData("actionInstance");
        if (action != null) {
            runAction(action);
            return;
        }

        // Show a message if there is neither a page nor an action
        log.warn((new StringBuilder()).append("clicked toolbar item ").append(name).append(" does not have action nor page instance").toString());

        // Reached only for widgets that carry neither key.
        final MessageBox msgBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_WARNING);
        msgBox.setMessage("'" + name + "' not implemented yet!");
        msgBox.open();
    }

    /**
     * Walks toolItems in toolbar order and shows the first page whose class is cls or a subclass
     * of it; does nothing when no page matches.
     */
    public final
    void showPageOfClass(final Class cls) {
        // Try to find the page based on toolbar item
        TranslatableComposite page = null;
        for (Object toolItem1 : this.toolItems) {
            final ToolItem toolItem = (ToolItem) toolItem1;
            page = getPageOfItem(toolItem);
            if (page == null) {
                continue;
            }
            if (cls.isAssignableFrom(page.getClass())) {
                break;
            }
            // Cleared so that a loop ending without a match leaves page null.
            page = null;
        }
        if (page != null) {
            showPage(page);
        }
    }

    /**
     * Switches the visible page. It deactivates and unloads the old page, loads the new one and
     * makes it the stack top, then refreshes the tool items, footer, info and detail panels.
     */
    public final
    void showPage(final TranslatableComposite page) {
        final TranslatableComposite oldPage = getCurrentPage();
        // Reselecting the current page only resyncs the check items, since SWT toggles a check
        // tool item on every click.
        if (oldPage != null && oldPage == page) {
            syncToolItemSelection();
            return;
        }

        // The wait cursor is turned on here; both the catch below and the last line turn it off
        // again.
        setBusyCursor(true);
        if (oldPage != null) {
            oldPage.onDeactivate();
        }

        // Show new page
        final Composite contentsComposite = (Composite) (Control) getContents();
        final StackLayout stackLayout = (StackLayout) contentsComposite.getLayout();
        // Unload and load happen before the stack top changes. A RuntimeException leaves the old
        // page on top, restores the tool item selection and the cursor, and is rethrown.
        try {
            if (oldPage != null) {
                oldPage.unload();
            }
            page.load();
        }
        catch (RuntimeException e) {
            syncToolItemSelection();
            setBusyCursor(false);
            throw e;
        }
        // Recorded only after the new page loaded, so the settings back button points at the page
        // actually left.
        this.previousPage = oldPage;
        stackLayout.topControl = page;
        log.debug((new StringBuilder()).append("switching to page: ").append(page).toString());

        contentsComposite.layout();

        // Focus new page
        page.setFocus();

        // Update states of tool items & footer
        updateToolItemStates();
        // Runs after the stack change, so the selected item matches the new top page.
        syncToolItemSelection();

        // true makes the footer, info and detail panels rebuild their contents from the new page.
        this.updateFooter(true);
        this.updateInfoPanel(true);
        this.updateDetailPanel(true);
        setBusyCursor(false);
    }

    public final
    void relayoutContents() {
        Control contents = getContents();
        if (contents != null && contents instanceof Composite) {
            ((Composite) contents).layout();
        }
    }

    private
    void syncToolItemSelection() {
        // Selects the check item whose page is the current one and deselects all others; action
        // items never match and stay unselected. A current page must exist, since equals is called
        // on it.
        final TranslatableComposite page = getCurrentPage();
        for (Object toolItem1 : this.toolItems) {
            final ToolItem toolItem = (ToolItem) toolItem1;
            if (page.equals(toolItem.getData("pageInstance"))) {
                if (!toolItem.getSelection()) {
                    toolItem.setSelection(true);
                }
            } else {
                if (toolItem.getSelection()) {
                    toolItem.setSelection(false);
                }
            }
        }
    }

    /**
     * Prepares the argument map an action needs by asking the user for file names, overwrite
     * approval, report options or confirmations. Any cancel returns silently. Only then is the
     * action executed, and a StatusException is reported as notifications.
     */
    public final
    void runAction(BaseAction action) {
        if (action == null) {
            return;
        }

        // The current page is deactivated before any dialog opens, with a wait cursor during that
        // call.
        setBusyCursor(true);
        final TranslatableComposite page = getCurrentPage();
        if (page != null) {
            page.onDeactivate();
        }
        setBusyCursor(false);

        // resource bundle required for almost all messages
        ResourceBundle b = this.appContext.getMessageBundle();

        // The event arguments are used by the event context call
        Map eventArgs = new HashMap();
        final boolean isSaveAction = (action instanceof SaveFileAction);
        if (isSaveAction) {
            String fileName = this.filePath;
            // The Save As dialog is used for a SaveAsFileAction and for a plain save of a project
            // never saved; a saved project is written back to filePath without a dialog.
            boolean isSaveAs = (action instanceof SaveAsFileAction) || (fileName == null);
            if (isSaveAs) {
                FileDialog fileDialog = new FileDialog(this.getShell(), SWT.SAVE);
                if (fileName == null) {
                    // no file has been loaded yet, try to find a reasonable name
                    String strProjectName = null;

                    if (this.projectData != null && this.projectData.getProjectName() != null) {
                        strProjectName = this.projectData.getProjectName();
                        // A blank project name leaves the dialog without a suggestion; otherwise
                        // the stripped name plus .kross is suggested.
                        if (strProjectName.trim().length() != 0) {
                            strProjectName = FileUtils.stripNonWord(strProjectName);
                            fileDialog.setFileName(strProjectName + ".kross");
                        }
                    }
                }

                fileDialog.setText(b.getString("save.dialogTitle"));
                fileDialog.setFilterExtensions(new String[]{"*.kross", "*.*"});

                fileName = fileDialog.open();
                // A cancelled dialog returns null, which ends the run without executing the
                // action.
                if (fileName == null) {
                    return;
                }

                // An existing file is overwritten only after the user answers Yes.
                if (new File(fileName).exists()) {
                    MessageBox messagePopup = new MessageBox(this.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    messagePopup.setText(b.getString("save.overwrite.title"));
                    messagePopup.setMessage(MessageFormat.format(b.getString("save.overwrite.text"), fileName));

                    int result = messagePopup.open();
                    if (result != SWT.YES) {
                        return;
                    }
                }
            }

            eventArgs.put("fileName", fileName);
            // The persisted model is built from the current state. The energy efficiency data is
            // attached separately, since load does not take it.
            final PersistableFluidModel model = new PersistableFluidModel();
            model.load(this.sizingController, this.fluidState, this.secondaryFluidState,
                    this.tertiaryFluidState, this.flowState, this.sizingResult, this.meterParameters, this.meterFeatures, this.projectData);
            model.setEnergyEfficiencyData(this.energyEfficiencyData);
            eventArgs.put("fileData", model);

        }
        // What we do, if we load a file
        else {
            // Loading passes only fileName; a path that does not exist ends the run silently.
            if (action instanceof LoadFileAction) {
                // Opens a Dialog for opening a new Project
                FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN);
                fileDialog.setText(b.getString("load.dialogTitle"));
                fileDialog.setFilterExtensions(new String[]{"*.kross", "*.*"});

                String fileName = fileDialog.open();
                if (fileName == null) {
                    return;
                }
                if (!new File(fileName).exists()) {
                    return;
                }

                // The confirmation is asked when isNewProject is true, that is while no project
                // file is loaded.
                if (isNewProject()) {
                    // Dialog for loading project, overwriting current project

                    MessageBox messagePopup = new MessageBox(this.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    messagePopup.setText(b.getString("load.confirm.title"));
                    messagePopup.setMessage(MessageFormat.format(b.getString("load.confirm.text"), fileName));

                    int result = messagePopup.open();
                    if (result != SWT.YES) {
                        return;
                    }
                }
                eventArgs.put("fileName", fileName);
            }
            // send mail
            else if (action instanceof SendMailAction || action instanceof CopyPdfToClipboardAction) {

                // Mail and clipboard share one path: the options dialog, then a report built in
                // the chosen language, template and range, plus the project model and a base file
                // name.
                final ReportBuilder builder = new ReportBuilder();

                PdfChooserDialog chDlg = new PdfChooserDialog(this.getShell(), b);
                Map templates = ReportBuilder.templateNames(this.sizingController);
                Map languages = ReportBuilder.languageNames(this.sizingController);

                // Obtain possible sizing ranges
                final Map ranges = ReportBuilder.rangeLabels(this.sizingController, this.sizingResult);

                // The first template and the first range are passed as selected, later entries as
                // not selected.
                boolean isSelected = true;
                for (final Object o : templates.entrySet()) {
                    final Map.Entry entry = (Map.Entry) o;
                    chDlg.addTemplate((String) entry.getValue(), (String) entry.getKey(), isSelected);
                    isSelected = false;
                }

                isSelected = true;
                for (final Object o : ranges.entrySet()) {
                    final Map.Entry entry = (Map.Entry) o;
                    chDlg.addRange((RangeType) entry.getKey(), (String) entry.getValue(), isSelected);
                    isSelected = false;
                }
                isSelected = true;
                for (final Object language : languages.entrySet()) {
                    final Map.Entry entry = (Map.Entry) language;
                    // The first language is passed as selected, and so is a later one matching the
                    // configured LANGUAGE. With de, en, fr and LANGUAGE en, de and en are passed
                    // true and fr false. When the configured language comes first, only it is
                    // selected.
                    if (!isSelected && ((String) entry.getKey()).equals(this.appContext.getString(LocalizationKeys.LANGUAGE))) {
                        isSelected = true;
                    }
                    chDlg.addLanguage((String) entry.getValue(), (String) entry.getKey(), isSelected);
                    isSelected = false;
                }

                //open dialog
                if (!chDlg.open()) {
                    // Cancelling the options dialog ends the run.
                    return;
                }

                String selectedTemplate = chDlg.getSelectedTemplate();
                RangeType selectedRange = chDlg.getSelectedRange();
                String selectedLanguage = chDlg.getSelectedLanguage();

                // The chosen language goes into the map and into the builder before buildReport
                // runs.
                eventArgs.put("language", selectedLanguage);
                builder.applyLanguage(selectedLanguage);
                eventArgs.put("reportData", builder.buildReport(this.projectData, this.flowState, this.fluidState, this.secondaryFluidState, this.tertiaryFluidState, this.sizingResult, this.sizingController, selectedTemplate, selectedRange));

                // the project data is attached as well
                final PersistableFluidModel model = new PersistableFluidModel();
                model.load(this.sizingController, this.fluidState, this.secondaryFluidState,
                        this.tertiaryFluidState, this.flowState, this.sizingResult, this.meterParameters, this.meterFeatures, this.projectData);

                // The base name is the loaded file's base name; else the stripped project name
                // when that is not blank; else null.
                String projectFileName;
                if (this.filePath != null) {
                    projectFileName = FileUtils.baseName(this.filePath);
                } else if (this.projectData != null && this.projectData.getProjectName() != null
                        && this.projectData.getProjectName().trim().length() != 0) {
                    projectFileName = FileUtils.stripNonWord(this.projectData.getProjectName());
                } else {
                    projectFileName = null;
                }
                eventArgs.put("fileName", projectFileName);
                eventArgs.put("measuringTask", model);
            }
            // What we do, if we want to export a PDF file
            else {
                // PDF export repeats the options dialog, then asks for the target file, suggesting
                // the file's or the project's name with .pdf.
                if (action instanceof ExportPdfAction) {

                    final ReportBuilder builder = new ReportBuilder();

                    PdfChooserDialog chDlg = new PdfChooserDialog(this.getShell(), b);
                    Map templates = ReportBuilder.templateNames(this.sizingController);
                    Map languages = ReportBuilder.languageNames(this.sizingController);
                    Map ranges = ReportBuilder.rangeLabels(this.sizingController, this.sizingResult);

                    boolean isSelected = true;
                    for (final Object o : templates.entrySet()) {
                        final Map.Entry entry = (Map.Entry) o;
                        chDlg.addTemplate((String) entry.getValue(), (String) entry.getKey(), isSelected);
                        isSelected = false;
                    }

                    isSelected = true;
                    for (final Object o : ranges.entrySet()) {
                        final Map.Entry entry = (Map.Entry) o;
                        chDlg.addRange((RangeType) entry.getKey(), (String) entry.getValue(), isSelected);
                        isSelected = false;
                    }

                    isSelected = true;
                    for (final Object language : languages.entrySet()) {
                        final Map.Entry entry = (Map.Entry) language;
                        if (!isSelected && ((String) entry.getKey()).equals(this.appContext.getString(LocalizationKeys.LANGUAGE))) {
                            isSelected = true;
                        }
                        chDlg.addLanguage((String) entry.getValue(), (String) entry.getKey(), isSelected);
                        isSelected = false;
                    }

                    //open dialog
                    if (!chDlg.open()) {
                        return;
                    }

                    String selectedTemplate = chDlg.getSelectedTemplate();
                    RangeType selectedRange = chDlg.getSelectedRange();
                    String selectedLanguage = chDlg.getSelectedLanguage();

                    // Opens a Dialog for saving as PDF
                    FileDialog fileDialog = new FileDialog(this.getShell(), SWT.SAVE);
                    fileDialog.setText(b.getString("pdf.dialogTitle"));

                    String pdfFilename;
                    // We use the name of the current file or of the project
                    // to prefill the file dialog
                    if (this.filePath != null) {
                        pdfFilename = FileUtils.baseName(this.filePath) + ".pdf";
                    } else if (this.projectData != null && this.projectData.getProjectName() != null
                            && this.projectData.getProjectName().trim().length() != 0) {
                        pdfFilename = FileUtils.stripNonWord(this.projectData.getProjectName()) + ".pdf";
                    } else {
                        pdfFilename = null;
                    }
                    if (pdfFilename != null) {
                        fileDialog.setFileName(pdfFilename);
                    }

                    fileDialog.setFilterExtensions(new String[]{"*.pdf"});
                    pdfFilename = fileDialog.open();
                    if (pdfFilename == null) {
                        return;
                    }

                    // As for saving, an existing PDF is overwritten only after Yes.
                    if (new File(pdfFilename).exists()) {
                        MessageBox messagePopup = new MessageBox(this.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                        messagePopup.setText(b.getString("pdf.overwrite.title"));
                        messagePopup.setMessage(MessageFormat.format(b.getString("pdf.overwrite.text"), pdfFilename));

                        int result = messagePopup.open();
                        if (result != SWT.YES) {
                            return;
                        }
                    }

                    eventArgs.put("fileName", pdfFilename);

                    builder.applyLanguage(selectedLanguage);
                    eventArgs.put("reportData", builder.buildReport(this.projectData, this.flowState, this.fluidState, this.secondaryFluidState, this.tertiaryFluidState, this.sizingResult, this.sizingController, selectedTemplate, selectedRange));
                }
                // Dialog for printing its PDF representation
                else {
                    // Printing needs only the report, so no file name goes into the map.
                    if (action instanceof PrintFileAction) {
                        final ReportBuilder builder = new ReportBuilder();

                        PdfChooserDialog chDlg = new PdfChooserDialog(this.getShell(), b);
                        Map templates = ReportBuilder.templateNames(this.sizingController);
                        Map languages = ReportBuilder.languageNames(this.sizingController);
                        Map ranges = ReportBuilder.rangeLabels(this.sizingController, this.sizingResult);

                        boolean isSelected = true;
                        for (final Object o : templates.entrySet()) {
                            final Map.Entry entry = (Map.Entry) o;
                            chDlg.addTemplate((String) entry.getValue(), (String) entry.getKey(), isSelected);
                            isSelected = false;
                        }

                        isSelected = true;
                        for (final Object o : ranges.entrySet()) {
                            final Map.Entry entry = (Map.Entry) o;
                            chDlg.addRange((RangeType) entry.getKey(), (String) entry.getValue(), isSelected);
                            isSelected = false;
                        }

                        isSelected = true;
                        for (final Object language : languages.entrySet()) {
                            final Map.Entry entry = (Map.Entry) language;
                            if (!isSelected && ((String) entry.getKey()).equals(this.appContext.getString(LocalizationKeys.LANGUAGE))) {
                                isSelected = true;
                            }
                            chDlg.addLanguage((String) entry.getValue(), (String) entry.getKey(), isSelected);
                            isSelected = false;
                        }

                        //open dialog
                        if (!chDlg.open()) {
                            return;
                        }

                        String selectedTemplate = chDlg.getSelectedTemplate();
                        RangeType selectedRange = chDlg.getSelectedRange();
                        String selectedLanguage = chDlg.getSelectedLanguage();

                        builder.applyLanguage(selectedLanguage);
                        eventArgs.put("reportData", builder.buildReport(this.projectData, this.flowState, this.fluidState, this.secondaryFluidState, this.tertiaryFluidState, this.sizingResult, this.sizingController, selectedTemplate, selectedRange));
                    } else {
                        // A new project asks for confirmation while no project file is loaded. Any
                        // other action type executes with an empty map.
                        if (action instanceof NewFileAction) {
                            // What we do, if we want to create a new Project
                            if (isNewProject()) {

                                MessageBox messagePopup = new MessageBox(this.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                                messagePopup.setText(b.getString("new.confirm.title"));
                                messagePopup.setMessage(b.getString("new.confirm.text"));

                                int result = messagePopup.open();
                                if (result != SWT.YES) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Start said action
        try {
            // Executed with whatever arguments the branch above collected.
            action.execute(eventArgs);
        }
        catch (StatusException e) {
            this.reportStatusException(e);
        }
    }

    @Override
    public final
    void onMessage(final String source) {
        // Runs when the configuration notifies its listeners. It relabels the tool items and
        // rebuilds the whole menu from the current message bundle.
        this.updateToolItemTexts();

        // remove the main menu and install a new one
        final MenuManager menuManager = this.getMenuBarManager();
        // Items are disposed and removed before buildMenu adds fresh managers and actions.
        // bindMenuActions then gives those new actions their models and views again.
        for (final Object aList : Arrays.asList(menuManager.getItems())) {
            final IContributionItem contribItem = (IContributionItem) aList;
            contribItem.dispose();
        }
        menuManager.removeAll();
        this.buildMenu(menuManager);
        this.bindMenuActions();
        // updateAll(true) brings the new items into the shell's menu bar before their enabled
        // states are set.
        menuManager.updateAll(true);
        this.updateMenuItemStates();
    }

    /**
     * Button labels are shown only for the large and small toolbar sizes,
     * tool tips are always set.
     */
    private
    void updateToolItemTexts() {
        final ResourceBundle b = this.appContext.getMessageBundle();

        for (Object toolItem1 : this.toolItems) {
            final ToolItem toolItem = (ToolItem) toolItem1;
            // The text is set to empty rather than left stale when the style hides labels or the
            // item has no key.
            if (this.toolbarSize == IconSize.large || this.toolbarSize == IconSize.small) {
                final String buttonLabelKey = (String) toolItem.getData("buttonLabelKey");
                if (buttonLabelKey != null) {
                    toolItem.setText(b.getString(buttonLabelKey));
                } else {
                    toolItem.setText("");
                }
            } else {
                toolItem.setText("");
            }
            final String toolTipKey = (String) toolItem.getData("toolTipKey");
            if (toolTipKey != null) {
                toolItem.setToolTipText(b.getString(toolTipKey));
            } else {
                toolItem.setToolTipText(null);
            }
        }
    }

    public final
    TranslatableComposite getCurrentPage() {
        final Composite contentsComposite = (Composite) (Control) getContents();
        // Null before the window has contents or when the contents have no layout, so callers have
        // to handle null.
        if (contentsComposite == null) {
            return null;
        }
        final StackLayout stackLayout = (StackLayout) contentsComposite.getLayout();
        if (stackLayout == null) {
            return null;
        }
        return (TranslatableComposite) stackLayout.topControl;
    }

    /**
     * Updates the states of tool items and menu items as well as the
     * footer, the info panel and the detail panel.
     */
    public final
    void refreshAll() {
        this.updateToolItemStates();
        this.updateMenuItemStates();
        // With false, the footer, action panel and detail panel contents are left as they are;
        // only the button, tool item and menu states and the title are refreshed.
        this.updateFooter(false);
        this.updateInfoPanel(false);
        this.updateDetailPanel(false);
    }

    private
    void updateToolItemStates() {
        for (Object toolItem1 : this.toolItems) {
            final ToolItem toolItem = (ToolItem) toolItem1;
            final TranslatableComposite page = (TranslatableComposite) toolItem.getData("pageInstance");
            if (page != null) {
                // determine if the result page is displayed
                if (page instanceof SwitchablePage) {
                    // While the results page is on top, its tool item gets resultPage list, so
                    // clicking it again returns to the result list instead of doing nothing.
                    final TranslatableComposite currentPage0 = getCurrentPage();
                    final boolean isResultPageDisplayed = (currentPage0 != null) && (currentPage0 instanceof SwitchablePage);
                    if (isResultPageDisplayed) {
                        ((SwitchablePage) currentPage0).isConfigShown();
                        toolItem.setData("resultPage", "list");
                    } else {
                        toolItem.setData("resultPage", null);
                    }
                }

                // A page item is enabled exactly when its page reports itself valid.
                toolItem.setEnabled(page.isValid(true));
            } else {
                final BaseAction action = (BaseAction) toolItem.getData("actionInstance");
                if (action != null) {
                    toolItem.setEnabled(action.isEnabled());
                } else {
                    // Items with neither a page nor an action are disabled.
                    log.warn((new StringBuilder()).append("toolbar item ").append(toolItem.getText()).append(" does not have action nor page instance").toString());
                    toolItem.setEnabled(false);
                }
            }
        }
    }

    /**
     * Configures the states of all menu items depending on their model
     */
    private
    void updateMenuItemStates() {
        // Mirrors updateToolItemStates for the menu. A ModelAction is enabled from its model and a
        // ViewAction from its view's isValid(true); entries without either are disabled with a
        // warning. Separators and other non-action items are skipped.
        final MenuManager menuManager = this.getMenuBarManager();
        for (final Object aList : Arrays.asList(menuManager.getItems())) {
            final IContributionItem contribItem = (IContributionItem) aList;
            if (contribItem instanceof MenuManager) {
                final MenuManager subMenuManager = (MenuManager) contribItem;
                for (final Object anothaList : Arrays.asList(subMenuManager.getItems())) {
                    final IContributionItem subContribItem = (IContributionItem) anothaList;
                    if (subContribItem instanceof ActionContributionItem) {
                        final ActionContributionItem subCtrbItem = (ActionContributionItem) subContribItem;
                        final MenuItem menuItem = (MenuItem) subCtrbItem.getWidget();

                        if (subCtrbItem.getAction() instanceof com.garnelor.kross.swt.action.ModelAction) {
                            final com.garnelor.kross.swt.action.ModelAction action = (com.garnelor.kross.swt.action.ModelAction) subCtrbItem.getAction();
                            final BaseAction model = action.getModel();
                            if (model != null) {
                                menuItem.setEnabled(model.isEnabled());
                            } else {
                                log.warn((new StringBuilder()).append("menu item with the key '").append(subCtrbItem.getId()).append("' does not have action nor page instance").toString());
                                menuItem.setEnabled(false);
                            }
                            continue;
                        }
                        if (subCtrbItem.getAction() instanceof com.garnelor.kross.swt.action.ViewAction) {
                            final com.garnelor.kross.swt.action.ViewAction action = (com.garnelor.kross.swt.action.ViewAction) subCtrbItem.getAction();
                            final TranslatableComposite view = action.getView();
                            if (view != null) {
                                menuItem.setEnabled(view.isValid(true));
                                continue;
                            }
                        }
                        log.warn((new StringBuilder()).append("menu item with the key '").append(subCtrbItem.getId()).append("' does not have action nor page instance").toString());
                        menuItem.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Implementation of the report dispatcher notification interface
     */
    @Override
    public final
    void onMessage(
            String source, String message,
            Severity status) {
        // Always queued first. When the area is missing or disposed the message waits; otherwise
        // the queue is flushed right away.
        this.pendingNotifications.add(new StatusMessage(source, message, status));

        if ((this.notificationArea == null) || this.notificationArea.isDisposed()) {
            return;
        }

        this.showPendingNotifications();
    }

    /**
     * Shows queued messages in arrival order: info severity as a dialog that runs until closed,
     * all others as composites in the notification area. The area is relaid out at the end.
     */
    private
    void showPendingNotifications() {
        // copy the notifications list to enable concurrent modification
        List notifications = new ArrayList();
        notifications.addAll(this.pendingNotifications);

        // show all pending notifications
        for (Object notification1 : notifications) {
            final StatusMessage notification = (StatusMessage) notification1;

            if (notification.getSeverity() == Severity.info) {
                // info messages are shown in a dialog
                InfoDialog infoDialog = new InfoDialog(this.getShell(),
                        notification.getKey(), notification.getMessage(), 2000);
                // runUntilClosed keeps processing events, during which other code may add to
                // pendingNotifications; iterating the copy keeps that from breaking this loop.
                infoDialog.runUntilClosed();

            } else {
                // Its layout data makes the composite span the full width of the area.
                NotificationComposite note =
                        new NotificationComposite(this, notification.getKey(),
                                notification.getMessage(), notification.getSeverity());

                GridData gLData = new GridData(SWT.FILL, SWT.CENTER, true, false);
                note.setLayoutData(gLData);
            }

            // Removed after showing; messages added during the loop are not in the copy and stay
            // queued for a later call.
            this.pendingNotifications.remove(notification);
        }
        // update the layout parameters of the various views
        this.updateNotificationLayout();
    }

    public final
    void updateNotificationLayout() {
        // Adapts the height of the notifications area
        int top = 0;

        // Sizes the area to its children: the height is computed for the current width, or 0 with
        // no children. The top is attached below the 40 pixel header and the bottom at height plus
        // 40, so 60 pixels of notes put the bottom at 100.
        final int contentWidth = this.notificationArea.getBounds().width;
        final int newHeight = this.notificationArea.computeSize(contentWidth, SWT.DEFAULT).y;

        top = newHeight;

        if (this.notificationArea.getChildren().length == 0) {
            top = 0;
        }

        // adapt the position of the area
        final int FOOTER_HEIGHT = 40;

        final FormData formData = (FormData) this.notificationArea.getLayoutData();
        formData.bottom = new FormAttachment(0, top + FOOTER_HEIGHT);
        // The relayout moves the sash form, whose top is attached to the notification area.
        this.contentComposite.layout();
    }

    /**
     * This method is used by a status exception to report warnings and errors
     * directly to the application. It simply calls the accept method for all
     * status objects.
     */
    public final
    boolean reportStatusException(final StatusException se) {
        // Every status inside the exception goes through accepts, and the method always returns
        // true.
        for (Object status1 : se.getStatuses()) {
            final Status status = (Status) status1;
            this.accepts(status);
        }
        return true;
    }

    @Override
    public final
    boolean accepts(Status status) {
        // Parts of the status are joined with newlines. Only exact ResourceMessage instances are also
        // logged, not subclasses, and every status is shown without a title.
        String message = new StatusFormatter(this.sizingController).format(status, "\n", this.appContext.getMessageBundle());
        if (status.getClass().equals(ResourceMessage.class)) {
            log.error(message);
        }
        this.onMessage(null, message, status.getSeverity());
        return true;
    }

    @Override
    public final
    boolean accept(EventContext e) {
        // Handles the events that actions and startup send back: file loaded, exit, saved, new and
        // page switch. Unknown types give a warning and return false.
        switch (e.getType()) {
            case fileLoaded: {
                // The event carries the parsed document under xmlDocument, and fileName holds the
                // path shown in the title.
                org.w3c.dom.Document doc = (org.w3c.dom.Document) e.getValue("xmlDocument");

                PersistableFluidModel fileData = new PersistableFluidModel();
                try {
                    // The file's measuring principle is applied to the controller before the
                    // states are created, so the fluid and flow objects below come from a
                    // controller already set to that principle.
                    fileData.fromXml(doc);
                    fileData.applyMeasuringPrinciple(this.sizingController);
                    this.fluidState = fileData.createFluidAttributes(this.sizingController);
                    this.secondaryFluidState = fileData.createMinimalAttributes(this.sizingController);
                    this.tertiaryFluidState = fileData.createMaximalAttributes(this.sizingController);
                    this.flowState = fileData.createFlowSettings(this.sizingController);
                    // Result, project data and energy data come straight from the file and replace
                    // the current ones, even when null.
                    this.sizingResult = fileData.getSizingResult();
                    this.projectData = fileData.getProjectData();
                    this.energyEfficiencyData = fileData.getEnergyEfficiencyData();

                    // Update meter parameters and features
                    java.util.Map parameters = fileData.getMeterParameterValues();
                    // Cleared and refilled in place, so pages holding these map references see the
                    // file's values; a null map from the file leaves them empty.
                    this.meterParameters.clear();
                    if (parameters != null) {
                        for (Object o1 : parameters.entrySet()) {
                            final java.util.Map.Entry entry = (java.util.Map.Entry) o1;
                            this.meterParameters.put(entry.getKey(), entry.getValue());
                        }
                    }

                    java.util.Map features = fileData.getPreselectedFeatureValues();
                    this.meterFeatures.clear();
                    if (features != null) {
                        for (Object o1 : features.entrySet()) {
                            final java.util.Map.Entry entry = (java.util.Map.Entry) o1;
                            this.meterFeatures.put(entry.getKey(), entry.getValue());
                        }
                    }

                    // After a load the meter list holds only the stored result's meter, and only
                    // if the device knows that id. An unknown id gives a warning with ${meter_id}
                    // replaced.
                    this.supportedMeters.clear();
                    if (this.sizingResult != null && this.sizingResult.getMeterCombination() != null && this.sizingResult.getMeterCombination().getMeterId() != null) {
                        String meterId = this.sizingResult.getMeterCombination().getMeterId();
                        Meter meter = this.sizingController.getMeasuringDevice().getMeter(meterId);
                        if (meter != null) {
                            this.supportedMeters.add(meterId);
                        } else {
                            ResourceBundle bundle = this.appContext.getMessageBundle();
                            this.onMessage(bundle.getString("load.error.unsupportedMeter.header"),
                                    bundle.getString("load.error.unsupportedMeter").replace("${meter_id}", meterId),
                                    Severity.warning);
                        }
                    }

                    // hide the detail panel
                    this.showDetailPage((Class) null);

                    // remove any pending status notification regarding the successful loading
                    // of a file
                    if (this.loadingDialog != null && !this.loadingDialog.isDisposed()) {
                        this.loadingDialog.dispose();
                        this.updateNotificationLayout();
                    }

                    // lock the tool bar
                    WidgetLocker.lockWidget(this.loadToolItem.getParent());
                    // From here setSelectedSizingResult ignores changes, and the close, load and
                    // new confirmations are skipped.
                    this.projectOpen = true;

                    this.setCurrentFile((String) e.getValue("fileName"));

                    // show a confirmation that the file has loaded successfully
                    this.loadingDialog = new LoadSuccessPanel(this, this.filePath);
                }
                finally {
                    // update all pages and tool items
                    this.refreshAll();

                    // if the current panel is not valid yet, drop back to the project panel
                    TranslatableComposite currentPage0 = this.getCurrentPage();

                    // Runs in finally, so even when parsing throws, the pages are refreshed and an
                    // invalid page falls back to the project page before the exception reaches the
                    // caller.
                    if (currentPage0 != null) {
                        this.setBusyCursor(true);
                        boolean isPageValid = currentPage0.isValid(true);
                        this.setBusyCursor(false);
                        if (!isPageValid) {
                            // A page no longer valid for the new data is left for the project
                            // page.
                            this.showPage((TranslatableComposite) this.projectToolItem.getData("pageInstance"));
                        } else {
                            this.setBusyCursor(true);
                            // A page that is still valid is reloaded with the new data and then
                            // relaid out, as showPage would do.
                            currentPage0.load();
                            this.setBusyCursor(false);
                            this.relayoutContents(); // as showPage: a page may pack itself while loading
                        }

                    }
                }
                return true;
            }
            // Closing the shell goes through handleShellCloseEvent, so the exit confirmation
            // applies here too.
            case exitApplication: {
                // close the event loop
                this.getShell().close();
                return true;
            }
            // Only the title and filePath change; projectOpen stays as it was.
            case fileSaved: {
                this.setCurrentFile((String) e.getValue("fileName"));
                return true;
            }
            // Resets all project state to empty. flowState becomes null, so the next
            // updateFlowState creates a fresh definition.
            case fileNew: {
                // delete the title, project does not exist yet
                this.setCurrentFile((String) null);

                if (this.loadingDialog != null && !this.loadingDialog.isDisposed()) {
                    this.loadingDialog.dispose();
                    this.updateNotificationLayout();
                }

                this.flowState = null;
                this.fluidState = null;
                this.tertiaryFluidState = null;
                this.secondaryFluidState = null;
                this.projectData = null;
                this.energyEfficiencyData = null;
                this.sizingResult = null;
                this.supportedMeters.clear();
                this.meterParameters.clear();
                this.meterFeatures.clear();
                this.projectOpen = false;

                // if the current panel is not valid anymore, drop back to the project panel
                TranslatableComposite currentPage0 = this.getCurrentPage();

                // Same fallback as after loading, but it runs before refreshAll instead of after.
                if (currentPage0 != null) {
                    this.setBusyCursor(true);
                    boolean isPageValid = currentPage0.isValid(true);
                    this.setBusyCursor(false);
                    if (!isPageValid) {
                        this.showPage((TranslatableComposite) this.projectToolItem.getData("pageInstance"));
                    } else {
                        this.setBusyCursor(true);
                        currentPage0.load();
                        this.setBusyCursor(false);

                    }
                }

                this.refreshAll();
                return true;
            }
            case setPage: {
                TranslatableComposite newPage = null;
                // Accepted page names are principle (when its tool item exists), devices, fluid
                // and results. Any other name,
                // including project, gives an error notification and no switch.
                String targetPage = (String) e.getValue("page");
                // Looks up the requested page by name; the switch happens only when that page
                // reports itself valid, otherwise an error notification is queued.
                if ("principle".equals(targetPage) && this.measuringPrincipleToolItem != null) {
                    newPage = (TranslatableComposite) this.measuringPrincipleToolItem.getData("pageInstance");
                } else {
                    if ("devices".equals(targetPage)) {
                        newPage = (TranslatableComposite) this.devicesToolItem.getData("pageInstance");
                    } else {
                        if ("fluid".equals(targetPage)) {
                            newPage = (TranslatableComposite) this.fluidToolItem.getData("pageInstance");
                        } else {
                            if ("results".equals(targetPage)) {
                                newPage = (TranslatableComposite) this.resultListToolItem.getData("pageInstance");
                            } else {
                                this.onMessage("Could not change startup page", "Unknown page " + targetPage + ".",
                                        Severity.error);
                            }
                        }
                    }
                }

                if (newPage != null) {
                    this.setBusyCursor(true);
                    boolean proceed = newPage.isValid(true);
                    this.setBusyCursor(false);
                    if (proceed) {
                        this.showPage(newPage);
                    } else {
                        this.onMessage("Could not change startup page", "May not enter page " + targetPage + ".",
                                Severity.error);
                    }
                }

                return true;
            }
            default: {
                this.onMessage("Not implemented", "Handling of event " + e.getType() + " is not implemented yet!",
                        Severity.warning);
                // false tells the sender the event was not handled.
                return false;
            }
        }
    }

    private
    void setCurrentFile(String fileName) {
        // Sets filePath and the window title: the base title alone for null, otherwise the base
        // title, " - " and the file's name, so a path ending in plant.kross shows "... -
        // plant.kross".
        this.filePath = fileName;

        if (fileName != null) {
            File file = new File(this.filePath);
            this.getShell().setText(buildTitle() + " - " + file.getName());
        } else {
            this.getShell().setText(buildTitle());
        }
    }

    private
    String buildTitle() {
        // The title is the application name, " - " and the configured version; test mode adds
        // index/count, the computed time and a quoted suffix.
        StringBuilder title = new StringBuilder();

        title.append((String) ApplicationDefaults.defaultLanguageResource.getCurrentResource());
        title.append(" - ");
        title.append(this.appContext.getString(ApplicationKeys.VERSION));

        if (this.testMode) {
            java.util.Date theTime = new java.util.Date();
            theTime.setTime(theTime.getTime() + (this.testFileCount - this.testFileIndex) * this.testTimeFactor);

            title.append(" - TEST ");
            title.append(this.testFileIndex);
            title.append("/");
            title.append(this.testFileCount);
            title.append(" (");
            title.append(theTime);
            title.append(") '");
            title.append((String) null);
            title.append("'");
        }
        return title.toString();
    }

    /**
    * This function returns the currently selected fluid and the corresponding global
    * properties like density, etc.
    */
    public final
    FluidModel getFluidState() {
        return this.fluidState;
    }

    /**
     * These both states, will be used in order to get the minimal and/or
     * maximal value of properties in order to determine the operating range
     */
    public final
    FluidModel getSecondaryFluidState() {
        return this.secondaryFluidState;
    }

    /**
     * Maximal fluid state; null unless a select or reset method or a file load has set it.
     */
    public final
    FluidModel getTertiaryFluidState() {
        return this.tertiaryFluidState;
    }

    public final
    void resetFluidStates() {
        // Replaces the main state with the controller's default. The minimal and maximal states
        // get defaults too only when the device supports that fluid and TRIPLE_FLOW is on;
        // otherwise they are dropped.
        this.fluidState = this.sizingController.getDefaultFluidState();

        // Must follow the assignment above, since it asks about the new main fluid.
        final boolean producesOperatingRange = this.sizingController.getMeasuringDevice().supportsFluid(this.fluidState.getFluid());

        if (producesOperatingRange && this.appContext.getBoolean(PageFluidKeys.TRIPLE_FLOW)) {
            // Called once for each field, so each field holds the result of its own call.
            this.secondaryFluidState = this.sizingController.getDefaultFluidState();
            this.tertiaryFluidState = this.sizingController.getDefaultFluidState();
        } else {
            // we must remove any additional fluid sets
            this.secondaryFluidState = null;
            this.tertiaryFluidState = null;
        }

        // The flow state is not touched here.
        this.refreshAll();
    }

    private
    void updateFlowState(AggregateType type) {
        // Keeps the current nominal flow's type if the aggregate and fluid category still allow
        // it; otherwise takes the device default for the aggregate, and otherwise volume. A
        // changed type builds a new FlowDefinition; an unchanged one only resets the unit when the
        // flow is uninitialized or not positive.
        FlowType previousFlowType = null;
        FlowType desiredFlowType = null;
        // set a proper default flow rate for the fluid selected
        if (this.flowState != null
                && this.flowState.getNominalFlow() != null
                && this.flowState.getNominalFlow().getPhysicalAttribute() != null) {
            previousFlowType = ((FlowAttribute) this.flowState
                    .getNominalFlow().getPhysicalAttribute()).getFlowType();
        }

        // Without a flow state previousFlowType stays null, so the comparison below always takes
        // the rebuild branch.
        if (previousFlowType != null && this.fluidState != null && this.fluidState.getFluid() != null) {
            List allowedFlowTypes = this.sizingController.getFlowTypes(
                    type, this.fluidState.getFluid().getCategory(), this.fluidState);

            // Example: the previous type is mass and the allowed types for the new fluid include
            // mass, so mass is kept and the existing flow state is reused.
            if (allowedFlowTypes.contains(previousFlowType)) {
                desiredFlowType = previousFlowType;
            }

        }

        // if we still have no flow type, we must get the default
        if (desiredFlowType == null) {
            desiredFlowType = this.sizingController.getMeasuringDevice().getFlowType(type);
            // If still not found set default to volume
            if (desiredFlowType == null) {
                desiredFlowType = FlowType.volume;
            }
        }

        // The whole definition is replaced, including any norm condition; the new nominal flow
        // starts uninitialized with an empty range.
        if (!desiredFlowType.equals(previousFlowType)) {
            // create a new flow attribute
            this.flowState = new FlowDefinition();

            // The device supplies a flow rate attribute for the aggregate, and its unit comes from
            // the device's unit type for the chosen flow type.
            FlowAttribute flowAttribute = (FlowAttribute) this.sizingController.getMeasuringDevice()
                    .getAttribute(PhysicalAttributeType.FLOW_RATE, type);
            flowAttribute.setFlowType(desiredFlowType);

            UnitType flowUnitType = this.sizingController.getMeasuringDevice()
                    .getUnitType(type, desiredFlowType);
            Unit flowUnit = this.sizingController.getUnitConverter().getUnit(flowUnitType);
            flowAttribute.setUnit(flowUnit);

            // now we can create the nominal flow, which is not initialized yet
            CalculablePhysicalAttribute nominalFlow = new CalculablePhysicalAttribute(this.sizingController.getConverter().convert(flowAttribute));
            // The attribute passes through the controller's converter before it is wrapped.
            nominalFlow.setCalculationState(CalculationState.uninitialized);
            this.flowState.setNominalFlow(nominalFlow);
            this.flowState.setFlowRange(new Range());

        } else {
            // if the state equals uninitialized or the value equals <= 0
            // we need to set a new default unit
            boolean isUninitialized = (this.flowState.getNominalFlow().getCalculationState() == CalculationState.uninitialized);
            // An uninitialized, zero or negative flow gets the device's default flow type for the
            // aggregate and that type's unit, which may differ from the kept type; a set positive
            // flow keeps both.
            if (isUninitialized || this.flowState.getNominalFlow().getPhysicalAttribute().getValue() <= 0) {
                FlowType desiredFlowType1 = this.sizingController.getMeasuringDevice().getFlowType(type);
                FlowAttribute flowAttribute1 = ((FlowAttribute) this.flowState
                        .getNominalFlow().getPhysicalAttribute());
                flowAttribute1.setFlowType(desiredFlowType1);

                UnitType flowUnitType = this.sizingController.getMeasuringDevice()
                        .getUnitType(type, desiredFlowType1);
                Unit flowUnit = this.sizingController.getUnitConverter().getUnit(flowUnitType);
                this.flowState.getNominalFlow().getPhysicalAttribute().setUnit(flowUnit);
            }
        }
    }


    /**
     * Called after changing the selection in the fluid page
     *
     * @param type
     */
    public final
    void selectAggregate(AggregateType type) {
        // Order: the main state, then the flow state (which reads the new main fluid's category),
        // then the minimal and maximal states, then a refresh.
        this.fluidState = this.sizingController.fluidStateFor(type);

        this.updateFlowState(type);

        // now adjust the fluid states for the operating range
        // but only if we support these operating ranges
        boolean producesOperatingRange = this.sizingController.getMeasuringDevice().supportsFluid(this.fluidState.getFluid());

        if (producesOperatingRange && this.appContext.getBoolean(PageFluidKeys.TRIPLE_FLOW)) {
            this.secondaryFluidState = this.sizingController.fluidStateFor(type);
            this.tertiaryFluidState = this.sizingController.fluidStateFor(type);
        } else {
            // we must remove any additional fluid sets
            this.secondaryFluidState = null;
            this.tertiaryFluidState = null;
        }

        // now we can update the interface
        this.refreshAll();
    }


    /**
     * Called after changing the selection in the fluid page
     *
     * @param category
     */
    public final
    void selectFluidCategory(FluidCategory category) {
        // Same sequence as selectAggregate, with the aggregate taken from the new main fluid.
        this.fluidState = this.sizingController.fluidStateFor(category);

        this.updateFlowState(
                this.fluidState.getFluid().getAggregateType());

        // now adjust the fluid states for the operating range
        // but only if we support these operating ranges
        boolean producesOperatingRange = this.sizingController.getMeasuringDevice().supportsFluid(this.fluidState.getFluid());

        if (producesOperatingRange && this.appContext.getBoolean(PageFluidKeys.TRIPLE_FLOW)) {
            this.secondaryFluidState = this.sizingController.fluidStateFor(category);
            this.tertiaryFluidState = this.sizingController.fluidStateFor(category);
        } else {
            // we must remove any additional fluid sets
            this.secondaryFluidState = null;
            this.tertiaryFluidState = null;
        }

        // now we can update the interface
        this.refreshAll();
    }


    /**
     * Applies the selected fluid to the fluid state and, if operating ranges are
     * supported, to the minimal and maximal fluid states
     *
     * @param type
     * @param idwoStandardPVAlreadyChecked
     */
    public final
    void selectFluid(FluidType type, boolean idwoStandardPVAlreadyChecked) {
        // Passing the flow definition will update the flow unit with
        // the units available for the new fluid
        this.sizingController.applyFluidType(this.fluidState, type, idwoStandardPVAlreadyChecked, this.flowState);
        // now adjust the fluid states for the operating ranges
        // but only if we support these operating ranges
        boolean producesOperatingRange = this.sizingController.getMeasuringDevice().supportsFluid(this.fluidState.getFluid());

        // Existing minimal and maximal states are updated in place without a flow state, and
        // missing ones are created. This method does not call refreshAll.
        if (producesOperatingRange && this.appContext.getBoolean(PageFluidKeys.TRIPLE_FLOW)) {
            if (this.secondaryFluidState != null) {
                this.sizingController.applyFluidType(this.secondaryFluidState, type, idwoStandardPVAlreadyChecked, null);
            } else {
                // create a new minimal fluid
                this.secondaryFluidState = this.sizingController.fluidStateFor(type);
            }

            if (this.tertiaryFluidState != null) {
                this.sizingController.applyFluidType(this.tertiaryFluidState, type, idwoStandardPVAlreadyChecked, null);
            } else {
                // create a new maximal fluid
                this.tertiaryFluidState = this.sizingController.fluidStateFor(type);
            }
        } else {
            // we must remove any additional fluid sets
            this.secondaryFluidState = null;
            this.tertiaryFluidState = null;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public final
    java.util.List getSupportedMeters() {
        return this.supportedMeters;
    }

    /**
     * This function returns a sizing result that has been selected by
     * the user and may be used to continue a sizing project.
     */
    @Override
    public final
    SizingResult getSizing() {
        return this.sizingResult;
    }

    /**
     * Sets the selected sizing result unless a project has been loaded
     *
     * @param sizingResult0
     */
    public final
    void setSelectedSizingResult(SizingResult sizingResult0) {
        // while a loaded project is open, this must not bother us
        if (this.projectOpen) {
            return;
        }
        log.debug((new StringBuilder()).append("selectedSizingResult=").append(sizingResult0).toString());
        // Also accepts null, which clears the selection.
        this.sizingResult = sizingResult0;
    }

    public final
    FlowDefinition getFlowState() {
        return this.flowState;
    }

    public final
    void setFlowState(FlowDefinition d) {
        this.flowState = d;
    }

    public final
    ValidationState getModelData() {
        return this.modelData;
    }

    /**
     * Returns the live map, so callers change the project's values directly through it.
     */
    public final
    Map getMeterParameters() {
        return this.meterParameters;
    }

    public final
    Map getMeterFeatures() {
        return this.meterFeatures;
    }

    public final
    boolean isProjectOpen() {
        return this.projectOpen;
    }

    private
    boolean isNewProject() {
        // True whenever no project file is open, including a fresh project with entered data.
        if (!this.projectOpen) {
            return true;
        }
        return false;
    }

    /**
     * Updates the status projectOpen and removes the sizing result if the project
     * is no longer open
     */

    public final
    void setProjectOpen(boolean isOpen) {
        // Closing the project clears the selected result and refreshes; the current page gets
        // onActivate in both directions.
        this.projectOpen = isOpen;

        // if we alter the project, the result must get cleared
        if (!isOpen && this.sizingResult != null) {
            this.sizingResult = null;
            this.refreshAll();
        }

        // notify the current page
        final TranslatableComposite currentPage0 = this.getCurrentPage();
        if (currentPage0 != null) {
            currentPage0.onActivate();
        }
    }

    public final
    ProjectData getProjectData() {
        return this.projectData;
    }

    public final
    void setProjectData(final ProjectData data) {
        this.projectData = data;
    }

    /**
     * Selects a new measuring principle and revalidates the fluid states, the
     * norm condition and the list of supported meters.
     */
    public final
    void selectMeasuringPrinciple(MeasuringPrincipleType type) {
        // Each step sits in its own try, so a failure is handed to the controller's handleStatus
        // and the next step still runs.
        log.debug((new StringBuilder()).append("selecting new  measuring principle ").append(type).toString());
        try {
            this.sizingController.initialize(type);
        }
        catch (StatusException se) {
            this.sizingController.handleStatus(se, this.fluidState);
        }

        // now check all fluids if they may still be used
        try {
            if (this.fluidState != null) {
                // A state whose fluid is missing, or unknown to the fluid service after the
                // switch, is replaced by the default state before it is recomputed.
                if (this.fluidState.getFluid() == null ||
                        this.sizingController.getFluidService().getFluid(this.fluidState.getFluid().getFluidType()) == null) {
                    this.fluidState = this.sizingController.getDefaultFluidState();
                }
                this.sizingController.recomputeFluidState(this.fluidState, true, false);
            }
        }
        catch (StatusException se) {
            this.sizingController.handleStatus(se, this.fluidState);
        }
        try {
            if (this.secondaryFluidState != null) {
                if (this.secondaryFluidState.getFluid() == null ||
                        this.sizingController.getFluidService().getFluid(this.secondaryFluidState.getFluid().getFluidType()) == null) {
                    this.secondaryFluidState = this.sizingController.getDefaultFluidState();
                }
                this.sizingController.recomputeFluidState(this.secondaryFluidState, true, false);
            }
        }
        catch (StatusException se) {
            this.sizingController.handleStatus(se, this.secondaryFluidState);
        }
        try {
            if (this.tertiaryFluidState != null) {
                if (this.tertiaryFluidState.getFluid() == null ||
                        this.sizingController.getFluidService().getFluid(this.tertiaryFluidState.getFluid().getFluidType()) == null) {
                    this.tertiaryFluidState = this.sizingController.getDefaultFluidState();
                }
                this.sizingController.recomputeFluidState(this.tertiaryFluidState, true, false);
            }
        }
        catch (StatusException se) {
            this.sizingController.handleStatus(se, this.tertiaryFluidState);
        }
        try {
            if (this.flowState != null) {
                if (this.flowState.getNormCondition() != null) {
                    // Recreated with the same type but with the new unit converter.
                    this.flowState.setNormCondition(new NormCondition(
                            this.flowState.getNormCondition().getType(),
                            this.sizingController.getUnitConverter()));
                }
            }
        }
        catch (StatusException se) {
            this.sizingController.handleStatus(se, this.fluidState);
        }

        try {

            // rebuild the list of compatible meters
            java.util.List meterAttributes = this.sizingController.getMeasuringDevice().getAttributes();
            // Every meter of the new device becomes supported. If listing fails, the early return
            // skips clearing the features and the refresh.
            this.supportedMeters.clear();
            for (Object meterAttribute : meterAttributes) {
                final Meter attribute = (Meter) meterAttribute;
                this.supportedMeters.add(attribute.getId());
            }
        }
        catch (StatusException e) {
            this.reportStatusException(e);
            return;
        }
        // Preselected features are cleared, while meter parameters are kept.
        this.meterFeatures.clear();
        this.refreshAll();
    }

    public final
    Composite getNotificationArea() {
        return this.notificationArea;
    }

    /**
     * Updates the cursor when busy
     */
    private
    void setBusyCursor(boolean busyCursor0) {
        // Calls must alternate. true saves the current cursor and sets a new wait cursor; false
        // restores the saved cursor and disposes the wait cursor.
        final Shell shell = this.getShell();
        if (busyCursor0) {
            this.savedCursor = shell.getCursor();
            this.busyCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(this.busyCursor);
        } else {
            shell.setCursor(this.savedCursor);
            this.busyCursor.dispose();
        }
    }

    /**
     * Adjusts the width of the detail panel to fit the contents. The maximum
     * percentage of the sash form that may be allocated by the detail panel is 70%
     */
    public final
    void fitDetailPanelWidth() {
        // the content of the panel may have changed languages
        final ResourceBundle b = this.sizingController.getConfiguration().getMessageBundle();
        // Translation runs first, so widths are measured with the current language's texts.
        TranslatableComposite.translateComposite(b, this.detailPanel);

        int maxWidth = 0;
        for (final Control c : this.detailPanel.getChildren()) {
            if (!c.isDisposed()) {
                int w = c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                if (maxWidth < w) {
                    maxWidth = w;
                }
            }
        }

        // With no undisposed children, the page side takes the whole sash form.
        if (maxWidth == 0) {
            this.mainSashForm.setMaximizedControl(this.getContents());
        } else {
            final int BORDER = 32;
            maxWidth += BORDER;

            this.mainSashForm.setMaximizedControl(null);
            // Percentage of the client width, capped at 70. A widest child of 300 pixels plus the
            // 32 border gives 332, which on 1000 pixels gives weights 67 and 33. On 400 pixels the
            // result 83 is capped, giving 30 and 70.
            int w = maxWidth * 100 / this.mainSashForm.getClientArea().width;
            if (w > 70) {
                w = 70;
            }
            this.mainSashForm.setWeights(new int[]{100 - w, w});
        }

        this.mainSashForm.layout(true, true);
    }

    /**
     * Updates the header showing the page actions and the title of the sizing
     */
    public final
    void updateInfoPanel(boolean hasUpdatedHeaderContent) {

        // Get current active page
        TranslatableComposite currentPage = this.getCurrentPage();

        // refill the action panel
        if (hasUpdatedHeaderContent && currentPage != null) {
            // With true, the action panel is emptied and refilled by the current page, then
            // translated, colored and sized to at least 80 by 27 pixels.
            for (final Control c : this.actionPanel.getChildren()) {
                c.dispose();
            }

            currentPage.fillActionPanel(this.actionPanel);
            final ResourceBundle b = this.sizingController.getConfiguration().getMessageBundle();
            TranslatableComposite.translateComposite(b, this.actionPanel);

            final Color background = ChartColors.toSwtColor(ChartColors.blue, this.actionPanel.getDisplay());
            for (final Control c : this.actionPanel.getChildren()) {
                c.setBackground(background);

                RowData rowData;
                // Children without RowData get one at their preferred width, but at least 80;
                // existing RowData keep their width. All get height 27.
                if (c.getLayoutData() == null || !(c.getLayoutData() instanceof RowData)) {
                    rowData = new RowData();
                    int w = c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                    rowData.width = (w > 80) ? w : 80;
                } else {
                    rowData = (RowData) c.getLayoutData();
                }
                rowData.height = 27;
                c.setLayoutData(rowData);
            }

            this.actionPanel.getParent().layout();
        }

        // get name of the device and the selected meter
        String agentName = "";
        // The title is the device's localized name plus " Sizing", plus " - " and the meter short
        // id when a result is selected; without a device it is the base title.
        final MeasuringDevice device = this.sizingController.getMeasuringDevice();
        if (device != null) {
            final StringBuffer nameBuf = new StringBuffer();
            nameBuf.append((String) device.getLanguageResource().getCurrentResource());
            nameBuf.append(" Sizing");

            if (this.sizingResult != null) {
                nameBuf.append(" - ");
                nameBuf.append(this.sizingResult.getMeterShortIdentifier());
            }

            agentName = nameBuf.toString();
        } else {
            agentName = this.baseTitle;
        }

        // if we have just the same title as before, prevent a title update
        if (agentName.hashCode() == this.lastTitleHash) {
            // Nothing below runs when the text is unchanged, so the StyledText is looked up or
            // created only on a change.
            return;
        }

        this.lastTitleHash = agentName.hashCode();

        StyledText title = null;
        // The title widget is the first StyledText among the panel's children.
        if (this.infoPanel.getChildren().length != 0) {
            for (final Control c : this.infoPanel.getChildren()) {
                if (c instanceof StyledText) {
                    title = (StyledText) c;
                    break;
                }
            }

        }

        // no title yet, install it
        if (title == null) {
            // Created once: not editable, 12 point bold, white on blue.
            title = new StyledText(this.infoPanel, SWT.NO_FOCUS);
            title.setEditable(false);
            title.setLayoutData(new RowData());
            FontData[] fontData = title.getFont().getFontData();
            fontData[0].setHeight(12);
            fontData[0].setStyle(SWT.BOLD);
            title.setFont(new org.eclipse.swt.graphics.Font(title.getDisplay(), fontData[0]));
            final Color white = ChartColors.toSwtColor(ChartColors.white, this.infoPanel.getDisplay());
            title.setForeground(white);
            title.setBackground(ChartColors.toSwtColor(ChartColors.blue, this.infoPanel.getDisplay()));
        }
        // install the title and relayout
        title.setText(agentName);
        // Laying out with changed set to true re-measures the title at its new length.
        this.infoPanel.getParent().layout(true, true);
    }

    /**
     * Updates the navigation buttons and the content of the footer
     */

    public final
    void updateFooter(boolean actionUpdate) {
        // Get current active page
        final TranslatableComposite page = this.getCurrentPage();

        // Get previous and next button
        final Button previousButton = (Button) this.previousButtonPanel.getChildren()[0];
        // Wizard order: project, measuring principle when its item exists, devices, fluid,
        // results. The settings page gets a back button to previousPage, and any other page hides
        // both buttons.
        final Button nextButton = (Button) this.nextButtonPanel.getChildren()[0];

        // The resultPage marker is cleared on both buttons first, so a stale details or list
        // marker never survives a page change.
        nextButton.setData("resultPage", null);
        previousButton.setData("resultPage", null);

        // No page exists only while createContents runs; the footer then looks as it does on the
        // project page.
        if (page == null) {
            this.configureFooterButton(previousButton, null, false);
            if (this.measuringPrincipleToolItem != null) {
                this.configureFooterButton(nextButton, this.measuringPrincipleToolItem, true);
            } else {
                this.configureFooterButton(nextButton, this.devicesToolItem, true);
            }
        } else {
            if (page == getPageOfItem(this.projectToolItem)) {
                configureFooterButton(previousButton, null, false);
                if (this.measuringPrincipleToolItem != null) {
                    this.configureFooterButton(nextButton, this.measuringPrincipleToolItem, true);
                } else {
                    this.configureFooterButton(nextButton, this.devicesToolItem, true);
                }
            } else if (page == getPageOfItem(this.measuringPrincipleToolItem)) {
                configureFooterButton(previousButton, projectToolItem, false);
                configureFooterButton(nextButton, devicesToolItem, true);
            } else if (page == getPageOfItem(settingsToolItem)) {
                // Back goes to previousPage with the footer.back label and is hidden when
                // previousPage is null; the next button is hidden here.
                applyFooterButton(previousButton, this.previousPage, null,
                        appContext.getMessageBundle().getString("footer.back"), false);
                configureFooterButton(nextButton, null, true);
            } else if (page == getPageOfItem(devicesToolItem)) {
                if (measuringPrincipleToolItem != null)
                    configureFooterButton(previousButton, measuringPrincipleToolItem, false);
                else
                    configureFooterButton(previousButton, projectToolItem, false);
                configureFooterButton(nextButton, fluidToolItem, true);
            } else if (page == getPageOfItem(fluidToolItem)) {
                configureFooterButton(previousButton, devicesToolItem, false);
                configureFooterButton(nextButton, resultListToolItem, true);
            } else if (page == getPageOfItem(resultListToolItem)) {
                // When the results page's top control is a SizingResultsComposite, next reads
                // footer.result_details and is enabled only with a selected result. Otherwise
                // previous carries list, so handleEvent returns to the result list.
                boolean isDetailsShown = (((StackLayout) page.getLayout()).topControl instanceof SizingResultsComposite);
                if (isDetailsShown) {
                    configureFooterButton(previousButton, fluidToolItem, false);
                    // handleEvent sees details on this button and shows the selected result
                    // instead of switching pages.
                    nextButton.setData("resultPage", "details");

                    String strFinishButton = appContext.getMessageBundle().getString("footer.result_details");
                    configureFooterButtonWithLabel(nextButton, resultListToolItem, Boolean.valueOf(sizingResult != null), strFinishButton, true);
                } else {
                    configureFooterButton(previousButton, resultListToolItem, false);
                    previousButton.setData("resultPage", "list");
                    configureFooterButton(nextButton, null, true);
                }
            } else {
                // none of these pages is active
                configureFooterButton(previousButton, null, false);
                configureFooterButton(nextButton, null, true);
            }
        }

        // Load content
        if ((page != null) && actionUpdate) {
            // Update content of the footer panel
            for (final Control c : this.footerPanel.getChildren()) {
                // With actionUpdate, the footer content is replaced from the current page, then
                // translated and colored. Each child gets a fixed RowData at least 80 wide and 27
                // high.
                c.dispose();
            }

            page.prepareContent(this.footerPanel);

            final ResourceBundle b = this.sizingController.getConfiguration().getMessageBundle();
            TranslatableComposite.translateComposite(b, this.footerPanel);

            final Color background = ChartColors.toSwtColor(ChartColors.blue, this.footerPanel.getDisplay());
            for (final Control c : this.footerPanel.getChildren()) {
                c.setBackground(background);

                RowData rowData;
                int w = c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                w = w > 80 ? w : 80;
                rowData = new RowData(w, 27);
                c.setLayoutData(rowData);
            }

            this.footerPanel.getParent().layout();
        }
    }

    /**
     * Configures a footer button using the page of the tool item
     */

    private
    void configureFooterButton(Button button, ToolItem item, boolean showText) {
        // The label comes from the tool item's buttonLabelKey, and the enabled state from the
        // page.
        this.configureFooterButtonWithLabel(button, item, null, null, showText);
    }

    private
    void configureFooterButtonWithLabel(Button button, ToolItem item,
                                        Boolean buttonEnabled, String labelText, boolean useIndent) {
        // A null item leaves page null, which hides the button.
        final TranslatableComposite page = (item == null) ? null : getPageOfItem(item);

        // An explicit label wins; otherwise the key is looked up, or the label is empty when the
        // item has no key.
        if (labelText == null && item != null) {
            final ResourceBundle bundle = this.appContext.getMessageBundle();
            final String label = (String) item.getData("buttonLabelKey");
            if (label != null) {
                labelText = bundle.getString(label);
            } else {
                labelText = "";
            }
        }

        applyFooterButton(button, page, buttonEnabled, labelText, useIndent);
    }

    private static
    void applyFooterButton(final Button button, final TranslatableComposite page,
                           final Boolean buttonEnabled, final String labelText,
                           final boolean isTailButton) {

        // Hides the button for a null page. Otherwise it sets the label, stores the page for
        // handleEvent, and changes visibility and enabled state only when they differ.
        if (page == null) {
            button.setVisible(false);
            return;
        }

        // without an explicit enabled flag, the page itself is asked
        final boolean isEnabled = (buttonEnabled == null) ? page.isValid(true) : buttonEnabled;

        // Tail buttons get three trailing spaces and the others three leading ones: a label Next
        // becomes "Next   " and Previous becomes "   Previous".
        final String indentedLabel =
                (isTailButton ?
                        (labelText + "   ") :
                        ("   " + labelText));

        button.setText(indentedLabel);

        button.setData("pageInstance", (Object) page);
        if (!button.isVisible()) {
            button.setVisible(true);
        }

        if (button.isEnabled() != isEnabled) {
            button.setEnabled(isEnabled);
        }

        // redraw for events where button state does not change
        button.redraw();
    }

    private static
    TranslatableComposite getPageOfItem(ToolItem item) {
        if (item == null) {
            return null;
        }
        TranslatableComposite tc = (TranslatableComposite) item.getData("pageInstance");
        return tc;
    }

    /**
     * Runs the whole model with the data of the test document and compares the
     * results with the data of the document
     */

    private
    boolean runTestMode() {
        // do not run if we already have errors
        if (!checkNoErrors()) {
            return false;
        }

        // Replays the test document through the real pages: new project, principle, devices, fluid
        // selections, fluid and flow attributes, parameters and features. It then compares what
        // the window holds with the file data and looks for an equal sizing result. checkNoErrors
        // after each step stops the run at the first error.
        if (this.testDocument == null) {
            this.log.error("the XML document for testing is null");
            return false;
        }

        try {
            // A separate controller reads the file data, so the window's own controller is changed
            // only through the pages.
            ConversionContext controller = new ConversionContext(this);
            controller.setConfiguration(this.appContext);

            // load the file data
            PersistableFluidModel fileData = new PersistableFluidModel();
            fileData.fromXml(this.testDocument);

            // create a new project, select the measuring principle
            this.accept(new EventContext(EventType.fileNew));
            if (!checkNoErrors()) {
                return false;
            }
            this.showPageOfClass(MeasuringPrincipleView.class);
            MeasuringPrincipleView mpTab =
                    (MeasuringPrincipleView) this.measuringPrincipleToolItem.getData("pageInstance");
            if (!checkNoErrors()) {
                return false;
            }

            // now apply the measuring principle from the test data to the controller
            fileData.applyMeasuringPrinciple(controller);
            // This controller uses a DinConditionProvider while the fluid states are created and
            // switches to a CurrentConditionProvider before the flow settings are created.
            controller.setNormConditionHolder(new DinConditionProvider(this, controller));
            // read the measuring principle
            MeasuringPrincipleType p = controller.getMeasuringDevice().getMeasuringPrinciple();
            this.log.info((new StringBuilder()).append("selecting measuring principle ").append(p).toString());
            mpTab.selectPrinciple(p);

            if (!checkNoErrors()) {
                return false;
            }

            // gather all the fluid data necessary to run the model
            FluidModel fluidState1 = fileData.createFluidAttributes(controller);
            FluidModel secondaryState1 = fileData.createMinimalAttributes(controller);
            FluidModel tertiaryState1 = fileData.createMaximalAttributes(controller);

            // The minimal and maximal states from the file must agree with the main state in units
            // and references before anything is entered.
            if (!statesCompatible(fluidState1, secondaryState1, "min")) {
                return false;
            }
            if (!statesCompatible(fluidState1, tertiaryState1, "max")) {
                return false;
            }
            // TRIPLE_FLOW follows the file: it is on only when both the minimal and the maximal
            // state exist.
            if (secondaryState1 != null && tertiaryState1 != null) {
                this.appContext.setValue(PageFluidKeys.TRIPLE_FLOW, Boolean.valueOf(true));
            } else {
                this.appContext.setValue(PageFluidKeys.TRIPLE_FLOW, Boolean.valueOf(false));
            }

            this.showPageOfClass(MeterPage.class);
            MeterPage meterPage = (MeterPage) this.devicesToolItem.getData("pageInstance");
            if (!checkNoErrors()) {
                return false;
            }

            // The devices page gets the stored result, so its meter selection matches the file.
            meterPage.updateSelection(fileData.getSizingResult());

            if (!checkNoErrors()) {
                return false;
            }

            this.showPageOfClass(FluidPage.class);
            FluidPage fluidPage = (FluidPage) this.fluidToolItem.getData("pageInstance");
            if (!checkNoErrors()) {
                return false;
            }

            // The fluid page is driven by the device's fluid selector, either by aggregate or by
            // category; any other selector, or a null category, ends the test.
            switch (controller.getMeasuringDevice().getDisplaySettings().getFluidSelector()) {
                case aggregate:
                    // select the aggregate of the applied fluid
                    fluidPage.selectAggregate(fluidState1.getFluid().getAggregateType());
                    break;
                case category:
                    FluidCategory category = fluidState1.getFluid().getCategory();
                    if (category == null) {
                        this.log.error((new StringBuilder()).append("for fluid '").append(fluidState1.getFluid()
                                .getFluidType()).append("' the category is null. probably your test file is not up-to-date").toString());
                        return false;
                    }
                    fluidPage.selectCategory(category);
                    break;
                default:
                    this.log.error((new StringBuilder()).append("unknown fluid selector '")
                            .append(controller.getMeasuringDevice().getDisplaySettings().getFluidSelector()).append("'").toString());
                    return false;
            }

            if (!checkNoErrors()) {
                return false;
            }
            fluidPage.selectFluid(fluidState1.getFluid());

            if (!checkNoErrors()) {
                return false;
            }
            // Fresh minimal and maximal states are created for the page instead of reusing those
            // checked above.
            FluidModel tmpSState = fileData.createMinimalAttributes(controller);
            FluidModel tmpTState = fileData.createMaximalAttributes(controller);
            fluidPage.setFluidAttributes(tmpSState, fluidState1, tmpTState);

            if (!checkNoErrors()) {
                return false;
            }
            FlowDefinition flowDef = fileData.createFlowSettings(controller);
            controller.setNormConditionHolder(new CurrentConditionProvider(this));
            fluidPage.setFlowAttributes(flowDef);

            if (!checkNoErrors()) {
                return false;
            }
            // Copies are taken before the page calls, so the comparisons below show whether the
            // pages changed the shared maps.
            Map origParams = new HashMap();
            Map fileParams = fileData.getMeterParameterValues();
            this.meterParameters.clear();
            if (fileParams != null) {
                for (final Object o : fileParams.entrySet()) {
                    final Map.Entry entry = (Map.Entry) o;
                    this.meterParameters.put(entry.getKey(), entry.getValue());
                    origParams.put(entry.getKey(), entry.getValue());
                }
            }
            fluidPage.setParameterValues(fileParams);

            if (!checkNoErrors()) {
                return false;
            }

            Map origFeatures = new HashMap();
            Map fileFeatures = fileData.getPreselectedFeatureValues();
            this.meterFeatures.clear();
            if (fileFeatures != null) {
                for (final Object o : fileFeatures.entrySet()) {
                    final Map.Entry entry = (Map.Entry) o;
                    this.meterFeatures.put(entry.getKey(), entry.getValue());
                    origFeatures.put(entry.getKey(), entry.getValue());
                }
            }
            fluidPage.setMeterValues(fileFeatures);

            if (!checkNoErrors()) {
                return false;
            }

            // Showing another page deactivates and unloads the fluid page before the comparisons
            // below.
            this.showPageOfClass(MeterPage.class);
            if (!checkNoErrors()) {
                return false;
            }

            // -----------------------------------------
            // now we have re-entered all data, let's retrieve it back and compare
            // -----------------------------------------
            if (!fluidState1.validate(this.fluidState, null, true)) {
                // A mismatch between the re-entered window state and the file state logs a text
                // diff of both descriptions.
                this.log.error((new StringBuilder()).append("fluid states are not equal\n")
                        .append(CoreUtils.diffText(fluidState1.describe(0),
                                this.fluidState.describe(0))).toString());
                return false;
            }

            if (!flowDef.validate(this.flowState, null, true)) {
                this.log.error((new StringBuilder()).append("flow states are not equal\n")
                        .append(CoreUtils.diffText(flowDef.describe(0),
                                this.flowState.describe(0))).toString());
                return false;
            }

            // The window's map is passed as the test side and the copy as the original.
            if (!mapsEqual(this.meterParameters, origParams, true)) {
                this.log.error("meter parameter value maps are not equal\n");
                return false;
            }

            if (!mapsEqual(this.meterFeatures, origFeatures, true)) {
                this.log.error("pre-selected meter feature value maps are not equal\n");
                return false;
            }

            // ------------------------------------------
            // finally, test the sizing result selection
            // ------------------------------------------
            this.showPageOfClass(SwitchablePage.class);
            SwitchablePage resultTab = (SwitchablePage) this.resultListToolItem.getData("pageInstance");
            if (!checkNoErrors()) {
                return false;
            }

            // look for a result equal to the one stored in the file
            SizingResult referenceResult = fileData.getSizingResult();

            boolean resultFound = false;
            for (final Object o : resultTab.getResultPage().getResults()) {
                final SizingResult r = (SizingResult) o;
                // The test passes when any listed result equals the stored one according to
                // equalsWithLogging.
                if (referenceResult.equalsWithLogging(r, null, true, true)) {
                    resultFound = true;
                    break;
                }
            }
            if (!resultFound) {
                this.log.error("no matching sizing result found");
                return false;
            }
        }
        catch (Exception e) {
            // Any exception fails the test with a log entry instead of reaching main.
            this.log.error("encountered an exception during test mode", e);
            return false;
        }
        return true;
    }

    private static
    boolean mapsEqual(final Map testMap,
                      final Map originalMap,
                      final boolean isTest) {

        // Null-aware equality: two null maps are equal and a single null is not. Then the sizes
        // must match, and every original key must exist in testMap with an equal value, where null
        // matches only null. {a=1, b=null} equals {a=1, b=null} but not {a=1, b=2}.
        if (testMap == null) {
            if (originalMap != null) {
                LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("testMap is null but compared map is not null. originalMap [").append(originalMap).append("]").toString());
                return false;
            }
            return true;
        }

        if (originalMap == null) {
            LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("originalMap is null but compared map is not null. testMap [").append(testMap).append("]").toString());
            return false;
        }

        if (testMap.size() != originalMap.size()) {
            LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("testMap map and originalMap have not the same size. testMap=").append(testMap.size()).append(", originalMap=").append(originalMap.size()).toString());
            return false;
        }

        for (final Object key : originalMap.keySet()) {
            if (testMap.containsKey(key) == false) {
                LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("originalMap map-key [").append(key).append("] is not found in testMap").toString());
                return false;
            } else {
                Object testMapValue = testMap.get(key);
                Object originalMapValue = originalMap.get(key);
                if (testMapValue == null) {
                    if (originalMapValue != null) {
                        LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("testMapValue map-key [").append(key).append("] value is null but originalMapValue value is not null [").append(originalMapValue).append("]").toString());
                        return false;
                    }
                } else {
                    if (originalMapValue == null)
                    {
                        LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("originalMapValue map-key [").append(key).append("] value is null but testMapValue value is not null [").append(testMapValue).append("]").toString());
                        return false;
                    } else {
                        if (!testMapValue.equals(originalMapValue)) {
                            LoggerFactory.getLogger(Application.class).debug((new StringBuilder()).append("Maps map-key [").append(key).append("] values are not equal. testMapValue=[").append(testMapValue).append("], originalMapValue=[").append(originalMapValue).append("]").toString());
                            return false;

                        }
                    }
                }
            }
        }

        return true;
    }

    private
    boolean checkNoErrors() {
        // make sure that all pending events are dispatched before checking
        // for status messages
        Display display = this.getShell().getDisplay();
        // Drains the SWT event queue so queued work has run; readAndDispatch returns false once no
        // event is waiting, ending the loop without sleeping.
        while (display.readAndDispatch()) {
            ;
        }

        // A queued error message or an error composite in the area fails the check, and warnings
        // and info pass. A missing or disposed area counts as no error.
        if (this.pendingNotifications != null) {
            for (Object pendingNotification : this.pendingNotifications) {
                final StatusMessage n = (StatusMessage) pendingNotification;
                if (n.getSeverity() == Severity.error) {
                    this.log.error((new StringBuilder()).append("found an error notification: ").append(n.getKey()).append(", ").append(n.getMessage()).toString());
                    return false;
                }
            }
        }

        if (this.notificationArea != null && !this.notificationArea.isDisposed()) {
            if (this.notificationArea.getChildren() == null) {
                return true;
            }

            for (final Control child : this.notificationArea.getChildren()) {
                if (child instanceof NotificationComposite) {
                    final NotificationComposite nc = (NotificationComposite) child;
                    if (nc.getLevel() == Severity.error) {
                        this.log.error((new StringBuilder()).append("found an error status: ").append(nc.getTitle()).append(", ").append(nc.getMessage()).toString());
                        return false;
                    }
                }
            }

            return true;
        }
        return true;
    }

    public final
    boolean isTestMode() {
        return this.testMode;
    }

    @Override
    public final
    NormCondition getNormCondition() {
        // Null without a flow state; the controller reaches this through the holder set in the
        // constructor.
        if (this.flowState != null) {
            return this.flowState.getNormCondition();
        }
        return null;
    }

    @Override
    public final
    void setNormCondition(NormConditionHolder holder) {
    }

    private
    void regenerateTestFiles() {
        // For each file name under the acceptance test folder, relative to the working directory,
        // it loads the file through accept, reselects the stored meter's result from the freshly
        // computed list, and saves over the same file. Any failure throws a RuntimeException
        // naming the file, which main catches and logs.
        if (this.testFiles == null || this.testFiles.isEmpty()) {
            return;
        }

        this.testFileIndex = 0;
        this.testFileCount = this.testFiles.size();
        String fileName;
        for (final Object testFile : this.testFiles) {
            final String s = (String) testFile;
            this.log.info((new StringBuilder()).append("regenerating test file '").append(s).append("'...").toString());
            // Counted before loading, so the title shows 1 of N for the first file.
            ++this.testFileIndex;

            // ------------------------------------------------
            // Load a file with pre-known sizing results
            // ------------------------------------------------
            fileName = "test/com/garnelor/kross/acceptance/" + s;

            org.w3c.dom.Document doc = LoadFileAction.readXmlDocument(fileName);
            EventContext ec = (new EventContext(EventType.fileLoaded)).putValue("fileName", fileName);
            ec.putValue("xmlDocument", doc);
            // Loading sets filePath and projectOpen, so the save at the end writes to this same
            // path without a dialog.
            this.accept(ec);
            if (!this.checkNoErrors()) {
                throw new RuntimeException((new StringBuilder()).append("failed to load file '").append(fileName).append("'").toString());
            }

            // ------------------------------------------------
            // now check whether we have pre-selected values
            // ------------------------------------------------
            if (this.sizingResult == null) {
                throw new RuntimeException((new StringBuilder()).append("no sizing result in file '").append(fileName).append("'").toString());
            }
            // Kept as the reference for picking the new result, because setProjectOpen(false)
            // below clears the loaded result.
            MeterCombination combination = this.sizingResult.getMeterCombination();
            if (combination == null) {
                throw new RuntimeException((new StringBuilder()).append("no selected sizing result in file '").append(fileName).append("'").toString());
            }

            // ------------------------------------------------
            // now switch to fluid page and remove loading state
            // ------------------------------------------------
            this.showPageOfClass(FluidPage.class);
            if (!this.checkNoErrors()) {
                throw new RuntimeException((new StringBuilder()).append("failed to switch to fluid page for file '").append(fileName).append("'").toString());
            }
            // Unlocks result selection, since setSelectedSizingResult ignores changes while
            // projectOpen is true; this also clears the loaded result.
            this.setProjectOpen(false);

            // remove any pending status notification regarding the successful loading
            // of a file
            if (this.loadingDialog != null && !this.loadingDialog.isDisposed()) {
                this.loadingDialog.dispose();
                this.loadingDialog = null;
                this.updateNotificationLayout();
            }
            if (!this.checkNoErrors()) {
                throw new RuntimeException((new StringBuilder()).append("failed to remove loading indication of file '").append(fileName).append("'").toString());
            }

            // ------------------------------------------------
            // switch to the sizing result list
            // ------------------------------------------------
            this.showPageOfClass(SwitchablePage.class);
            SwitchablePage resultTab = (SwitchablePage) this.resultListToolItem.getData("pageInstance");
            if (!this.checkNoErrors()) {
                throw new RuntimeException((new StringBuilder()).append("failed to switch to fluid page for file '").append(fileName).append("'").toString());
            }

            // in case there are no (calculated) sizing results, we must abort
            if ((resultTab.getResultPage().getResults() == null) || (resultTab.getResultPage().getResults().isEmpty())) {
                // An empty or missing result list ends the whole run, since the exception leaves
                // the loop.
                throw new RuntimeException((new StringBuilder()).append("no sizing results for file '").append(fileName).append("'").toString());
            }
            SizingResult matchingResult = null;
            for (final Object o : resultTab.getResultPage().getResults()) {
                final SizingResult r = (SizingResult) o;
                MeterCombination c = r.getMeterCombination();
                if (c == null) {
                    // if there is no meter selected, we do not want this
                    continue;
                }

                // the result is for another meter
                if (combination.getMeterId().equals(c.getMeterId()) == false) {
                    // Candidates must have the same meter id as the stored combination.
                    continue;
                }

                java.util.Map map = c.getFeatureValues();
                boolean allEqual = true;
                // Every feature of the stored combination must exist in the candidate with an
                // equal Long, with null matching null; extra candidate features are allowed.
                // Stored {a=1, b=null} matches {a=1, b=null, c=5} but not {a=2} or {a=1}.
                for (final Object o1 : combination.getFeatureValues().entrySet()) {
                    final java.util.Map.Entry entry = (java.util.Map.Entry) o1;
                    String key = (String) entry.getKey();
                    Long value = (Long) entry.getValue();

                    // mismatching keys
                    if (map == null || map.containsKey(key) == false) {
                        allEqual = false;
                        break;
                    }

                    // same map but different values
                    Long value2 = (Long) map.get(key);
                    if (value == null) {
                        if (value2 == null) {
                            continue;
                        }
                        allEqual = false;
                        break;
                    }
                    if (value2 == null) {
                        allEqual = false;
                        break;
                    }
                    if (value.equals(value2) == false) {
                        allEqual = false;
                        break;
                    }
                }

                if (allEqual) {
                    matchingResult = r;
                    break;
                }
            }

            if (matchingResult == null) {
                throw new RuntimeException((new StringBuilder()).append("failed to find matching sizing result for file '").append(fileName).append("'").toString());
            }
            // Accepted now that projectOpen is false.
            this.setSelectedSizingResult(matchingResult);
            this.refreshAll();
            if (!this.checkNoErrors()) {
                throw new RuntimeException((new StringBuilder()).append("failed select sizing result for file '").append(fileName).append("'").toString());
            }

            // ------------------------------------------------
            // finally, save the file using the original name
            // ------------------------------------------------
            this.runAction((BaseAction) this.saveToolItem.getData("actionInstance"));
            // The save tool item's action is not a Save As, and filePath is set, so runAction
            // saves without asking.
            if (!this.checkNoErrors()) {
                throw new RuntimeException((new StringBuilder()).append("failed to save file '").append(fileName).append("'").toString());
            }
        }
    }

    public final
    EnergyEfficiencyData getEnergyEfficiencyData() {
        return this.energyEfficiencyData;
    }

    public final
    void setEnergyEfficiencyData(EnergyEfficiencyData d) {
        this.energyEfficiencyData = d;
    }

// -----------------------------------------------------------------------
// Utilities
// -----------------------------------------------------------------------

    private static
    boolean statesCompatible(FluidModel state1,
                             FluidModel state2,
                             String txt) {

        // A missing state counts as compatible. For each attribute of state2, the first state1
        // attribute of the same type must have an equal unit, or both none; density and pressure
        // must also share the reference, compared with !=. Attributes without a same-type partner
        // pass.
        if (state1 == null || state2 == null) {
            return true;
        }

        java.util.Collection attr1 = state1.getAttributes();
        java.util.Collection attr2 = state2.getAttributes();

        // for all attributes in state2, find the one in state1 with the same type
        for (final Object anAttr2 : attr2) {
            final CalculablePhysicalAttribute calcAttr2 = (CalculablePhysicalAttribute) anAttr2;
            for (final Object anAttr1 : attr1) {
                final CalculablePhysicalAttribute calcAttr1 = (CalculablePhysicalAttribute) anAttr1;
                if (calcAttr1.getPhysicalAttribute().getType() == calcAttr2.getPhysicalAttribute().getType()) {
                    if (((calcAttr1.getPhysicalAttribute().getUnit() == null) &&
                            (calcAttr2.getPhysicalAttribute().getUnit() != null)) ||
                            ((calcAttr1.getPhysicalAttribute().getUnit() != null) &&
                                    (calcAttr2.getPhysicalAttribute().getUnit() == null)) ||
                            ((calcAttr1.getPhysicalAttribute().getUnit() != null) &&
                                    (calcAttr2.getPhysicalAttribute().getUnit() != null) &&
                                    (!calcAttr1.getPhysicalAttribute().getUnit().equals(calcAttr2
                                            .getPhysicalAttribute().getUnit())))) {

                        LoggerFactory.getLogger(Application.class).error((new StringBuilder()).append("fluid attribute ").append(calcAttr1.getPhysicalAttribute().getType()).append(" of state ").append(txt).append(" was expected to have the unit\n").append(calcAttr1.getPhysicalAttribute().getUnit() == null ? "null" : calcAttr1.getPhysicalAttribute().getUnit().describe(0)).append(" but has the unit\n").append(calcAttr2.getPhysicalAttribute().getUnit() == null ? "null" : calcAttr2.getPhysicalAttribute().getUnit().describe(0)).toString());
                        return false;
                    }
                    if (calcAttr2.getPhysicalAttribute().getType() == PhysicalAttributeType.DENSITY &&
                            ((DensityAttribute) calcAttr2.getPhysicalAttribute())
                                    .getReference() !=
                                    ((DensityAttribute) calcAttr1.getPhysicalAttribute())
                                            .getReference()) {

                        LoggerFactory.getLogger(Application.class).error((new StringBuilder()).append("fluid attribute ").append(calcAttr2.getPhysicalAttribute().getType()).append(" of state ").append(txt).append(" was expected to have the reference '").append(((DensityAttribute) calcAttr1.getPhysicalAttribute()).getReference()).append("' but has the reference '").append(((DensityAttribute) calcAttr2.getPhysicalAttribute()).getReference()).append("'").toString());

                        return false;
                    }
                    if (calcAttr2.getPhysicalAttribute().getType() == PhysicalAttributeType.PRESSURE &&
                            ((PressureAttribute) calcAttr2.getPhysicalAttribute())
                                    .getReference() !=
                                    ((PressureAttribute) calcAttr1.getPhysicalAttribute())
                                            .getReference()) {

                        LoggerFactory.getLogger(Application.class).error((new StringBuilder()).append("fluid attribute ").append(calcAttr2.getPhysicalAttribute().getType()).append(" of state ").append(txt).append(" was expected to have the reference '").append(((PressureAttribute) calcAttr1.getPhysicalAttribute()).getReference()).append("' but has the reference '").append(((PressureAttribute) calcAttr2.getPhysicalAttribute()).getReference()).append("'").toString());

                        return false;
                    }
                    // Only the first attribute of state1 with the same type is compared.
                    break;
                }
            }
        }

        return true;
    }

    public final
    void showDetailPage(Class clazz) {
        // deactivate the active panel to allow for a deregistration from listeners
        final Composite activePanel = this.getDetailPage();
        // The previously visible detail view is told it is deactivated. The panel is shown only
        // for a non-null class, and every child of that class becomes the stack top in turn, so
        // the last match stays on top and each matching FlagListener is activated.
        if (activePanel != null && activePanel instanceof FlagListener) {
            ((FlagListener) activePanel).onFlagChanged(false);
        }

        this.detailPanel.setVisible(clazz != null);

        if (clazz != null) {
            for (final Control c : this.detailPanel.getChildren()) {
                if (clazz.isInstance(c)) {
                    ((StackLayout) this.detailPanel.getLayout()).topControl = c;
                    if (c instanceof FlagListener) {
                        ((FlagListener) c).onFlagChanged(true);
                    }
                }
            }
        }
        this.mainSashForm.layout(true, true);
    }

    /**
     * this returns the top page of the detail panel, or null if the
     * detail panel is not visible.
     */
    public final
    Composite getDetailPage() {
        // A hidden panel means no detail page, whatever the stack top is.
        if (!this.detailPanel.isVisible()) {
            return null;
        }
        return (Composite) ((StackLayout) this.detailPanel.getLayout()).topControl;
    }

    public final
    void updateDetailPanel(boolean updateContent) {
        TranslatableComposite currentPage = getCurrentPage();
        // With true, the children are disposed, the current page fills the panel anew, and the
        // width is fitted, which also translates the new content.
        if (updateContent && currentPage != null) {
            // Update content of the detail panel
            for (final Control c : this.detailPanel.getChildren()) {
                c.dispose();
            }
            currentPage.fillDetailPanel(this.detailPanel);

            this.fitDetailPanelWidth();
        }
    }

}
