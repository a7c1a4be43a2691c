package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * A dialog to show the full validation details.
 */
public class ValidationDetailsDialog {

    private JDialog fDetailsDialog = new MJDialog();
    private JTextPane fTextPane;

    private static final Dimension DEFAULT_UI_SIZE = new Dimension(400, 400);

    /**
     * These names key the styles that addStylesToDocument adds to each document. append looks a
     * style up by this same name, so any name passed to append must be one of these.
     */
    private static final String REGULAR_STYLE = "regular";
    private static final String ITALIC_STYLE = "italic";
    private static final String BOLD_STYLE = "bold";
    private static final String MATLAB_OUTPUT_STYLE = "matlaboutput";
    private static final String MATLAB_ERROR_STYLE = "matlaberror";

    private static final ResourceBundle sRes =
                ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * Create the validation details dialog.
     * 
     * @param profileName name of the profile associated with these validation
     *                    results
     * @param schedulerType scheduler type associated with the profile
     * @param stageResults map containing results for each of the stages
     */
    public ValidationDetailsDialog(String profileName, String schedulerType,
                                   Map<ValidationStage, ValidationResults> stageResults) {

        // The details are laid out as styled text in a single non-editable JTextPane,
        // using named styles to control the font and weight of the various elements.
        AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
        fTextPane = new MJTextPane();
        // The styles must be in the document before updateDetails appends any text, because append
        // looks each style up by name at insert time.
        addStylesToDocument(fTextPane.getStyledDocument());   // For things like bold, color etc.
        updateDetails(profileName, schedulerType, stageResults);
        // This only blocks editing by the user. Later updateDetails calls still insert text
        // through the document.
        fTextPane.setEditable(false);
        
        panel.addLine(new MJScrollPane(fTextPane), 8);
        fDetailsDialog.setSize(DEFAULT_UI_SIZE);
        fDetailsDialog.setContentPane(panel);
        fDetailsDialog.setTitle(MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName));
        fDetailsDialog.setName("DetailsDialog");
        fTextPane.setName("ResultsTextPane");
    }

    /**
     * Return the dialog.
     * 
     * @return the dialog
     */
    public JDialog getComponent() {
        return fDetailsDialog;
    }

    /**
     * Update the details
     * 
     * @param profileName name of profile
     * @param schedulerType scheduler type
     * @param stageResults stage results
     */
    public void updateDetails(String profileName, String schedulerType,
                              Map<ValidationStage, ValidationResults> stageResults) {
        fDetailsDialog.setTitle(MessageFormat.format(sRes.getString("ValidationDetails.DialogTitle"), profileName));
        fTextPane.setText("");        // clear the text widget; the styles added to the document are kept
        // The whole text is rebuilt on every call. Stages always appear in this fixed order, which
        // is also the row order of the validation table. A stage whose map entry is missing or
        // null is shown as Not run. The map itself must not be null.
        appendLine(sRes.getString("ValidationDetails.Title"), BOLD_STYLE);
        createProfilesSection(profileName, schedulerType);
        createStageSection(ValidationStage.PARCLUSTER,
                           stageResults.get(ValidationStage.PARCLUSTER));
        createStageSection(ValidationStage.INDEPENDENT_JOB,
                           stageResults.get(ValidationStage.INDEPENDENT_JOB));
        createStageSection(ValidationStage.COMMUNICATING_SPMD_JOB,
                           stageResults.get(ValidationStage.COMMUNICATING_SPMD_JOB));
        createStageSection(ValidationStage.COMMUNICATING_POOL_JOB,
                           stageResults.get(ValidationStage.COMMUNICATING_POOL_JOB));
        createStageSection(ValidationStage.MATLABPOOL,
                           stageResults.get(ValidationStage.MATLABPOOL));
    }

    private void createProfilesSection(String profileName, String schedulerType) {
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.Profile"),
                                        profileName), REGULAR_STYLE);
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.SchedulerType"),
                   schedulerType), REGULAR_STYLE);
    }

    /**
     * Writes one stage block: a blank separator line, the bold stage name, the status, then four
     * labelled fields.
     */
    private void createStageSection(ValidationStage stage, ValidationResults results) {
        String stageString = stage.getDisplayString();

        // If the results are null, the stage status is "Not run"
        ValidationStatus status = results != null ? results.getStatus() : ValidationStatus.NOT_RUN;
        String statusString = status.getDisplayString();
        String cmdLineOutput = null; 
        String debugLog = null;
        String description = null;
        String errorReport = null;

        if (results != null) {
            cmdLineOutput = results.getCommandWindowOutput();
            debugLog = results.getDebugLog();
            description = results.getDescription();
            errorReport = results.getErrorReport();
        }

        addSeparator();
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.Stage"), stageString), BOLD_STYLE);
        appendLine(MessageFormat.format(sRes.getString("ValidationDetails.Status"), statusString));

        // The sections for description, output, error report and debug log are always
        // shown; an empty or missing value is shown as "None" in italics.
        append(sRes.getString("ValidationDetails.Description"));
        if (description != null && !description.isEmpty()) {
            appendLine(description);
        } else {
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }
        
        // A non-empty value starts on the line after its label, so multi-line output keeps its
        // layout. For None, the label and the italic word share one line. For example, output "ans
        // = 3" gives a label line followed by a monospaced "ans = 3" line.
        if (cmdLineOutput != null && !cmdLineOutput.isEmpty()) {
            appendLine(sRes.getString("ValidationDetails.CommandLineOutput"));
            appendLine(cmdLineOutput, MATLAB_OUTPUT_STYLE);
        } else {
            append(sRes.getString("ValidationDetails.CommandLineOutput"));
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }
    
        if (errorReport != null && !errorReport.isEmpty()) {
            appendLine(sRes.getString("ValidationDetails.ErrorReport"));
            appendLine(errorReport, MATLAB_ERROR_STYLE);
        } else {
            append(sRes.getString("ValidationDetails.ErrorReport"));
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }
   
        if (debugLog != null && !debugLog.isEmpty()) {
            appendLine(sRes.getString("ValidationDetails.DebugLog"));
            appendLine(debugLog, MATLAB_OUTPUT_STYLE);
        } else {
            append(sRes.getString("ValidationDetails.DebugLog"));
            appendLine(sRes.getString("ValidationDetails.None"), ITALIC_STYLE);
        }
    }

    private void addSeparator() {
        // An empty string plus the newline gives one blank line between stage blocks.
        appendLine("", REGULAR_STYLE);
    }

    private void appendLine(String content) {
        appendLine(content, REGULAR_STYLE);
    }

    private void append(String content) {
        append(content, REGULAR_STYLE);
    }

    private void appendLine(String content, String attributeSet) {
        // The newline is inserted with the same style as the content.
        append(content + "\n", attributeSet);
    }

    private void append(String content, String attributeSet) {
        StyledDocument doc = fTextPane.getStyledDocument();
        try {
            // Text is always inserted at the end of the document, so it appears in the order the
            // calls are made.
            doc.insertString(doc.getLength(), content, doc.getStyle(attributeSet));
        } catch (BadLocationException ble) {
            // Nothing to do really; not much we can do
        }
    }

    // Create some various attribute sets for regular, italic and bold fonts. All attribute sets
    // are based on the default style of the default style context
    private static void addStylesToDocument(StyledDocument doc) {

        Style defaultStyle = StyleContext.getDefaultStyleContext().
                                             getStyle(StyleContext.DEFAULT_STYLE);
        // All the other styles derive from regular. A change to regular carries over to them
        // unless they override that attribute.
        Style regular = doc.addStyle(REGULAR_STYLE, defaultStyle);

        Style italic = doc.addStyle(ITALIC_STYLE, regular);
        StyleConstants.setItalic(italic, true);

        Style bold = doc.addStyle(BOLD_STYLE, regular);
        StyleConstants.setBold(bold, true);

        // Command window output and the debug log use a monospaced font so that column-aligned
        // output stays aligned.
        Style matlabOutput = doc.addStyle(MATLAB_OUTPUT_STYLE, regular);
        StyleConstants.setFontFamily(matlabOutput, "Monospaced");

        // Behaves just like matlab output in terms of font, but is also in red.
        Style matlabError = doc.addStyle(MATLAB_ERROR_STYLE, regular);
        StyleConstants.setFontFamily(matlabError, "Monospaced");
        StyleConstants.setForeground(matlabError, Color.RED);
    } 
}
