/*
 * Builds a searchable view of electrical conductivity data read from a semicolon-separated
 * resource in the class's package. getSelf creates the widgets, loads the table once into a static
 * list and passes it to a list viewer wired to the companion filter, label provider and listeners.
 * Typing stores the text in searchText, and the search listener then refreshes the viewer and
 * selects the first visible row, which leads to showDetails or hideResult. The constructor creates
 * no widgets, so getSelf must run before either of those methods.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.swt.controls.SwtTool;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.swt.widgets.ResourceImages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConductivityDatabaseComposite
        extends SwtTool
{

    /**
     * A three-column grid (caption, value, unit) that holds every result label; it is hidden as a
     * whole when no row is selected.
     */
    private Composite resultComposite;
    private Label concentrationValue;
    private Label concentrationUnit;
    private Label temperatureValue;
    private Label temperatureUnit;
    private Label conductivityValue;
    private Label conductivityUnit;
    private Label usabilityLabel;

    /**
     * The rows, shared by all instances; null until the first loadDatabase, and never reset after
     * that, so the resource is read at most once per loaded class.
     */
    private static List database = null;
    /**
     * The current search string, written by the search listener and normalised in place by the
     * filter; it is separate from the local Text widget of the same name in getSelf.
     */
    protected String searchText = null;

    /**
     * Hides only the result grid; the search text and the list selection stay as they are.
     */
    protected final void hideResult()
    {
        resultComposite.setVisible(false);
    }

    /**
     * A null reading leaves its value label empty and hides its unit label, and the usability text
     * is shown as it is.
     */
    protected final void showDetails(ConductivityData data)
    {
        AbstractNumberFormatter formatter = model.getMeasuringDevice().getSettings();
        AbstractNumberFormatter temperatureFormatter =
                model.getMeasuringDevice().getSettings();

        resultComposite.setVisible(true);
        concentrationValue
                .setText(data.concentration == null ? "" : formatter.formatValue(data.concentration));
        concentrationUnit.setVisible(data.concentration != null);
        temperatureValue
                .setText(data.temperature == null ? "" : temperatureFormatter.formatValue(data.temperature));
        temperatureUnit.setVisible(data.temperature != null);
        conductivityValue
                .setText(data.conductivity == null ? "" : formatter.formatValue(data.conductivity));
        conductivityUnit.setVisible(data.conductivity != null);
        usabilityLabel.setText(data.usability == null ? "" : data.usability);

        // Packing and then laying out again resizes the grid and this composite to fit the new
        // text widths.
        resultComposite.pack();
        layout();
    }

    /**
     * A linear, case-sensitive exact match on name: the first row wins when names repeat, and null
     * comes back before loading or for a null name.
     */
    protected static ConductivityData findEntry(String name)
    {
        if ((database == null) || (name == null)) return null;

        for (Object value : database)
        {
            ConductivityData data = (ConductivityData) value;

            if (data.name.equals(name)) return data;
        }

        return null;
    }

    /**
     * A comma is accepted as the decimal separator, so ' 12,5 ' gives 12.5; null or blank text
     * gives null, and other unparseable text throws NumberFormatException.
     */
    private static Double parseDecimal(String string)
    {
        if ((string == null) || (string.trim().isEmpty())) return null;

        return Double.parseDouble(string.trim().replace(",", "."));
    }

    /**
     * Builds one ConductivityData per non-blank row after the header. Any exception is logged and
     * stops reading, and the rows added so far are kept; the list is assigned first, so getSelf
     * can call toArray even after a failure.
     */
    private void loadDatabase()
    {
        if (database != null) return;

        // Uses the runtime class, so a subclass in another package would look for the file in its
        // own package directory.
        Class clazz = getClass();
        String dir = clazz.getCanonicalName();

        // For example, com.garnelor.kross.magnetic.ConductivityDatabaseComposite becomes
        // com/garnelor/kross/magnetic/, giving
        // com/garnelor/kross/magnetic/electrical_conductivity.csv.
        dir = dir.substring(0, dir.lastIndexOf('.') + 1).replace('.', '/');

        String path = dir + "electrical_conductivity.csv";
        BufferedReader reader = null;

        database = new ArrayList();
        try
        {
            // A class loader path takes no leading slash. A missing resource returns null, and the
            // InputStreamReader constructor then throws NullPointerException, which the catch
            // logs.
            InputStream resourceStream = ConductivityDatabaseComposite.class.getClassLoader().getResourceAsStream(path);

            reader = new BufferedReader(new InputStreamReader(resourceStream));

            String line = null;
            int lineNumber = 0;

            // In a do-while loop, continue jumps to the condition, so an empty resource (null on
            // the header read) ends the loop there, while a blank row, which is non-null, just
            // goes on.
            do
            {
                line = reader.readLine();
                lineNumber++;

                // the first line holds the column headers
                if (lineNumber == 1) continue;
                if (line == null) break;

                if ((line = line.trim()).isEmpty()) continue;

                // String.split drops trailing empty fields, so 'x;1;2;3;' yields four columns and
                // is rejected, while 'x;;;;y' yields five, and its blank cells parse to null.
                String[] columns = line.split(";");

                // Throwing here ends the whole load through the catch; rows after the short one
                // are never read.
                if (columns.length < 5) throw new IllegalArgumentException("line number " + lineNumber + " " +
                                                                           "'" + line + "' does not contain enough columns");

                ConductivityData data = new ConductivityData();

                // Removes U+FFFD replacement characters, which the reader produces for bytes that
                // are not valid in the platform default charset it uses.
                data.name = columns[0].replace("\uFFFD", "").trim();
                data.concentration = parseDecimal(columns[1]);
                data.temperature = parseDecimal(columns[2]);
                data.conductivity = parseDecimal(columns[3]);
                data.usability = columns[4].trim();

                database.add(data);
            } while (line != null);
        } catch (Exception e)
        {
            // The failure is swallowed, so the view still opens with whatever rows were read.
            logger.error("failed to read from '" + path + "'", e);
        } finally
        {
            try
            {
                if (reader != null) reader.close();
            } catch (IOException e)
            {
                logger.error("failed to close reader of '" + path + "'", e);
            }
        }
    }

    /**
     * Builds the whole widget tree on this composite and returns this; the label fields stay null
     * until this has run.
     */
    @Override
    public final Object getSelf()
    {
        GridLayout layout = new GridLayout(2, false);

        layout.verticalSpacing = 10;
        setLayout(layout);

        Composite headerComposite = new Group(this, SWT.NONE);

        headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        layout = new GridLayout(2, false);
        layout.horizontalSpacing = 8;
        layout.marginBottom = 4;
        layout.marginLeft = 8;
        headerComposite.setLayout(layout);

        Label iconLabel = new Label(headerComposite, SWT.NONE);
        Image iconImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/buttons/next.png");

        ResourceImages.disposeWith(iconLabel, iconImage);

        iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        iconLabel.setImage(iconImage);

        Label titleLabel = new Label(headerComposite, SWT.NONE);

        // Captions get only a resourceKey data entry here and no text.
        titleLabel.setData("resourceKey", "toolButton.conductivityDatabase");

        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, true);

        titleLabel.setLayoutData(layoutData);
        // getFontData returns copies, so setting BOLD changes only the data for the new font, not
        // the label's current font.
        FontData fontData = titleLabel.getFont().getFontData()[0];

        fontData.setStyle(SWT.BOLD);
        Font titleFont = new Font(getDisplay(), fontData);

        titleLabel.setFont(titleFont);
        ResourceImages.disposeWith(titleLabel, titleFont);

        Label searchLabel = new Label(this, SWT.WRAP);

        searchLabel.setData("resourceKey", "conductivityDatabase.searchLabel");

        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        layoutData.widthHint = 450;
        searchLabel.setLayoutData(layoutData);

        Composite searchComposite = new Composite(this, SWT.NONE);

        layout = new GridLayout(1, false);
        layout.verticalSpacing = 10;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        searchComposite.setLayout(layout);

        Text searchText = new Text(searchComposite, SWT.BORDER);

        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        layoutData.widthHint = 150;
        searchText.setLayoutData(layoutData);

        ListViewer listViewer = new ListViewer(searchComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);

        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        layoutData.widthHint = 150;
        layoutData.heightHint = 200;
        listViewer.getList().setLayoutData(layoutData);
        // The filter and label provider are attached before the input, and the filter passes every
        // row while searchText is null, so the list starts complete.
        listViewer.setLabelProvider(new ConductivityLabelProvider(this));
        listViewer.addSelectionChangedListener(new ConductivitySelectionListener(this));
        listViewer.addFilter(new ConductivitySearchFilter(this));

        searchText.addModifyListener(new ConductivitySearchListener(this, listViewer));

        resultComposite = new Composite(this, SWT.NONE);

        layout = new GridLayout(3, false);
        layout.verticalSpacing = 10;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        resultComposite.setLayout(layout);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.verticalAlignment = SWT.TOP;
        resultComposite.setLayoutData(layoutData);

        Label concentrationLabel = new Label(resultComposite, SWT.NONE);

        concentrationLabel.setData("resourceKey", "conductivityDatabase.concentrationLabel");
        concentrationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        concentrationValue = new Label(resultComposite, SWT.NONE);
        concentrationValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        concentrationUnit = new Label(resultComposite, SWT.NONE);
        concentrationUnit.setData("resourceKey", "conductivityDatabase.concentrationUnit");
        concentrationUnit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

        Label temperatureLabel = new Label(resultComposite, SWT.NONE);

        temperatureLabel.setData("resourceKey", "conductivityDatabase.temperatureLabel");
        temperatureLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        temperatureValue = new Label(resultComposite, SWT.NONE);
        temperatureValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        temperatureUnit = new Label(resultComposite, SWT.NONE);
        temperatureUnit.setData("resourceKey", "conductivityDatabase.temperatureUnit");
        temperatureUnit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

        Label conductivityLabel = new Label(resultComposite, SWT.NONE);

        conductivityLabel.setData("resourceKey", "conductivityDatabase.conductivityLabel");
        conductivityLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        conductivityValue = new Label(resultComposite, SWT.NONE);
        conductivityValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        conductivityUnit = new Label(resultComposite, SWT.NONE);
        conductivityUnit.setData("resourceKey", "conductivityDatabase.conductivityUnit");
        conductivityUnit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

        Label recommendationLabel = new Label(resultComposite, SWT.NONE);

        recommendationLabel.setData("resourceKey", "conductivityDatabase.recommendationLabel");
        recommendationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        usabilityLabel = new Label(resultComposite, SWT.NONE);
        usabilityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        // Loading must come before setInput, which receives a snapshot array of the rows; JFace
        // also needs the content provider set before the input.
        loadDatabase();
        listViewer.setContentProvider(ArrayContentProvider.getInstance());
        listViewer.setInput(database.toArray());

        hideResult();

        return this;
    }

    /**
     * Only calls the SwtTool constructor.
     */
    public ConductivityDatabaseComposite(Composite parent)
    {
        super(parent);
    }
}
