/*
 * Renders one ProgressTask as a row: spinner, description, optional progress bar and cancel
 * button, with a message line below. The constructor sets the description and the first
 * visibilities from the task's definition. The owner calls update whenever the task changes, which
 * refreshes the message, bar, cancel button and spinner from the task's state. Progress is
 * expected as a fraction and is scaled onto a 0 to 1000 bar.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.progress.resources.ProgressResources;
import com.mathworks.toolbox.shared.computils.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

@ThreadCheck(access = OnlyEDT.class)
public class ProgressTaskPanel implements ComponentBuilder, Disposable
{
  /**
   * Bar range; a progress of 0.25 becomes the bar value 250.
   */
  private static final int PROGRESS_STEPS = 1000;

  /**
   * Fixed bar width, used as its minimum, preferred and maximum size.
   */
  private static final int PROGRESS_SIZE = 100;

  private final JComponent fPanel = new MJPanel();

  private final JLabel fDescription = new MJLabel();

  private final JLabel fMessage = new MJLabel();

  private final JButton fCancel = createCancelButton();

  private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance();

  private final JProgressBar fProgressBar = new CompUtilsJProgressBar(0, PROGRESS_STEPS);

  private final ProgressTask fTask;

  public ProgressTaskPanel(final ProgressTask task, final boolean showMessage)
  {
    fTask = task;

    fPanel.setName("progress.task"); //$NON-NLS-1$
    fDescription.setName("progress.task.description"); //$NON-NLS-1$
    fMessage.setName("progress.task.message"); //$NON-NLS-1$
    fCancel.setName("progress.task.cancel"); //$NON-NLS-1$
    fProgressBar.setName("progress.task.bar"); //$NON-NLS-1$

    fPanel.setOpaque(false);
    fCancel.setOpaque(false);

    final ProgressTaskDefinition definition = fTask.getDefinition();
    fDescription.setText(definition.getDescription());
    // Indefinite tasks start without a bar, but update shows it anyway once progress rises above
    // 0.
    fProgressBar.setVisible(!definition.isIndefinite());
    fCancel.setVisible(fTask.isCancellable());
    // When hidden, the message label still receives text from update; it is just not displayed.
    fMessage.setVisible(showMessage);

    update();

    layoutGUI();
  }

  private void layoutGUI()
  {
    // The description row takes the cancel button's height, and the message line takes the
    // description label's preferred height, measured after its text was set.
    final int descriptionHeight = fCancel.getPreferredSize().height;
    final int messageHeight = fDescription.getPreferredSize().height;

    final GroupLayout layout = new GroupLayout(fPanel);
    fPanel.setLayout(layout);
    layout.setAutoCreateGaps(true);
    layout.setHorizontalGroup(layout.createSequentialGroup()
                                    .addComponent(fBusyAffordance.getComponent(),
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                    .addGroup(layout.createSequentialGroup()
                                                                    .addComponent(fDescription, 0, GroupLayout.PREFERRED_SIZE,
                                                                                  Short.MAX_VALUE)
                                                                    .addComponent(fProgressBar, PROGRESS_SIZE, PROGRESS_SIZE,
                                                                                  PROGRESS_SIZE)
                                                                    .addComponent(fCancel))
                                                    .addComponent(fMessage, 0, GroupLayout.PREFERRED_SIZE,
                                                                  Short.MAX_VALUE)));
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                  .addComponent(fBusyAffordance.getComponent(),
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                  .addGroup(layout.createSequentialGroup()
                                                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                                  .addComponent(fDescription, descriptionHeight,
                                                                                descriptionHeight, descriptionHeight)
                                                                  .addComponent(fProgressBar,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                GroupLayout.PREFERRED_SIZE)
                                                                  .addComponent(fCancel))
                                                  .addComponent(fMessage, messageHeight, messageHeight,
                                                                messageHeight)));
  }

  @Override
  public JComponent getComponent()
  {
    return fPanel;
  }

  @Override
  public void dispose()
  {
    fBusyAffordance.dispose();
  }

  public void update()
  {
    switch (fTask.getState())
    {
      // A finished task shows the completed message, hides the bar and the cancel button, and
      // stops the spinner.
      case FINISHED:
        fMessage.setText(ProgressResources.getString("completed.message")); //$NON-NLS-1$
        fProgressBar.setVisible(false);
        fCancel.setVisible(false);
        fBusyAffordance.stop();
        break;
      case CANCELLED:
        // No break: a cancelled task falls through to the running case, so its message and
        // progress still refresh and the spinner keeps running, with the cancel button disabled.
        fCancel.setEnabled(false);
      case RUNNING:
      default:
        fMessage.setText(fTask.getMessage());
        // A progress of 0.0 leaves the bar as it is, so an indefinite task that reports no
        // progress keeps no bar.
        if (fTask.getProgress() > 0.0)
        {
          fProgressBar.setVisible(true);
          // The cast truncates: 0.9995 scales to 999.5 and becomes 999.
          fProgressBar.setValue((int) (fTask.getProgress() * PROGRESS_STEPS));
        }
        fBusyAffordance.start();
        break;
    }
  }

  private JButton createCancelButton()
  {
    final MJButton button = new MJButton(DialogIcon.ERROR.getIcon());
    MJToolBar.configureButton(button);
    button.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        // The button is only shown for cancellable tasks, as set in the constructor.
        fTask.cancel();
      }
    });
    return button;
  }
}
