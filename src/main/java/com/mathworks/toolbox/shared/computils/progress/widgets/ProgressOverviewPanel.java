/*
 * Shows a one-row status bar for a ProgressController: a busy spinner, the description of the
 * newest task, a cancel button and a popup button listing the tasks. Each listener event calls
 * update, which can run on any thread and hands the work to an executor built on
 * EventDispatchExecutor. That work reads the controller's current tasks and picks what to show.
 * The last reported finished task is remembered with its finish time, so its completed text can
 * take priority for a while. Instances come from newInstance, which registers the listener, and
 * dispose unregisters it.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskState;
import com.mathworks.toolbox.shared.computils.progress.resources.ProgressResources;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.PopupMenuButton;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections15.Factory;

/**
 * A component for monitoring progress.  The panel provides an overview of the current progress
 * task, offering the option to cancel and the option to list all current progress tasks.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressOverviewPanel implements ComponentBuilder, Disposable
{
  /**
   * Milliseconds a reported finished task keeps priority over running tasks after it finishes.
   */
  private static final int COMPLETED_DISPLAY_TIME = 2000;

  private final Executor fExecutor = new UpdateExecutor(new EventDispatchExecutor());

  private final JComponent fPanel = new MJPanel();

  private final JLabel fDescription = new MJLabel();

  private final JButton fCancel = createCancelButton();

  private final JComponent fSeparator = new JSeparator(JSeparator.VERTICAL);

  private final JButton fTasksButton = createPopupButton();

  private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance();

  /**
   * These three hold the last reported finished task, when it finished and whether it may still
   * override a running task; taskStarted clears the flag.
   */
  private final AtomicReference<ProgressTask> fCompleted = new AtomicReference<ProgressTask>();

  private final AtomicLong fCompletedTime = new AtomicLong();

  private final AtomicBoolean fDisplayCompleted = new AtomicBoolean();

  private final ProgressController fController;

  private final ProgressTaskListener fListener = createListener();

  private ProgressOverviewPanel(final ProgressController controller)
  {
    fController = controller;

    fPanel.setName("progress.overview"); //$NON-NLS-1$
    fDescription.setName("progress.overview.description"); //$NON-NLS-1$
    fCancel.setName("progress.overview.cancel"); //$NON-NLS-1$
    fTasksButton.setName("progress.overview.tasks"); //$NON-NLS-1$

    // This first update runs before the listener is registered; newInstance updates again
    // afterwards, so a task started in between is still picked up.
    update();

    layoutGUI();
  }

  public static ProgressOverviewPanel newInstance(final ProgressController controller)
  {
    final ProgressOverviewPanel panel = new ProgressOverviewPanel(controller);
    // The constructor is private, so this is the only place the listener is added.
    controller.addListener(panel.fListener);
    panel.update();
    return panel;
  }

  @Override
  public JComponent getComponent()
  {
    return fPanel;
  }

  @Override
  public void dispose()
  {
    fController.removeListener(fListener);
    fBusyAffordance.dispose();
  }

  private void layoutGUI()
  {
    // The spinner and description are fixed to the taller button's height, so the row keeps that
    // height when the cancel button is hidden.
    final int buttonHeight = Math.max(fTasksButton.getPreferredSize().height,
                                      fCancel.getPreferredSize().height);

    final GroupLayout layout = new GroupLayout(fPanel);
    fPanel.setLayout(layout);
    fPanel.setBorder(new EmptyBorder(0, ResolutionUtils.scaleSize(5), 0, 0));
    layout.setAutoCreateGaps(true);
    layout.setHorizontalGroup(layout.createSequentialGroup()
                                    .addComponent(fBusyAffordance.getComponent(),
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                    .addComponent(fDescription, 0, GroupLayout.PREFERRED_SIZE,
                                                  Short.MAX_VALUE)
                                    .addComponent(fCancel)
                                    .addComponent(fSeparator, GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                    .addComponent(fTasksButton));
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                  .addComponent(fBusyAffordance.getComponent(), buttonHeight,
                                                buttonHeight, buttonHeight)
                                  .addComponent(fDescription, buttonHeight, buttonHeight,
                                                buttonHeight)
                                  .addComponent(fCancel)
                                  .addComponent(fSeparator)
                                  .addComponent(fTasksButton));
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
        final List<ProgressTask> tasks = fController.getCurrentTasks();
        if (!tasks.isEmpty())
        {
          // The controller appends new tasks, so the last entry is the newest; only that task is
          // cancelled.
          final ProgressTask task = tasks.get(tasks.size() - 1);
          task.cancel();
        }
      }
    });
    return button;
  }

  private JButton createPopupButton()
  {
    return new PopupMenuButton(ProgressResources.getString("tasks.single"), //$NON-NLS-1$
                               new Factory<JPopupMenu>()
                               {
                                 @Override
                                 public JPopupMenu create()
                                 {
                                   return ProgressPopupMenu.newInstance(fController);
                                 }
                               }, true).getComponent();
  }

  @ThreadCheck(access = AnyThread.class)
  private void update()
  {
    fExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        // Example: reported task A finishes while B runs, so "A completed" shows until 2000 ms
        // have passed, then B shows. If no task runs, A's completed text stays. If C starts, the
        // flag is cleared and C shows at once.
        final List<ProgressTask> current = fController.getCurrentTasks();
        final ProgressTask task = current.isEmpty() ? null :
                                  current.get(current.size() - 1);
        final ProgressTask completed = fCompleted.get();
        if ((completed != null) &&
            ((task == null) || (fDisplayCompleted.get() && isWithinCompletedDisplayTime())))
        {
          updateTaskInfo(completed);
        }
        else if (task != null)
        {
          updateTaskInfo(task);
        }
        else
        {
          hideTaskInfo();
        }
        updateTaskButton(current.size());
      }
    });
  }

  private boolean isWithinCompletedDisplayTime()
  {
    // Elapsed wall-clock time since the last reported finish, compared with the 2000 ms window.
    return System.currentTimeMillis() - fCompletedTime.get() < COMPLETED_DISPLAY_TIME;
  }

  private void updateTaskInfo(final ProgressTask task)
  {
    final ProgressTaskState state = task.getState();
    String description = task.getDefinition().getDescription();
    if (state == ProgressTaskState.FINISHED)
    {
      // A finished task's description is placed into the completed-description resource text.
      description = ProgressResources.getString("completed.description", description); //$NON-NLS-1$
    }

    fDescription.setText(description);
    // A cancelled task keeps the button visible but disabled; it is hidden for finished or
    // non-cancellable tasks.
    fCancel.setEnabled(state != ProgressTaskState.CANCELLED);
    fCancel.setVisible((state != ProgressTaskState.FINISHED) && task.isCancellable());
  }

  private void hideTaskInfo()
  {
    fDescription.setText(null);
    fCancel.setVisible(false);
  }

  private void updateTaskButton(final int count)
  {
    // The spinner, separator and tasks button are shown only while one or more tasks are open; a
    // count of 1 uses the singular label, more uses the plural with the count.
    final boolean anyTasks = count > 0;
    if (anyTasks)
    {
      if (count == 1)
      {
        fTasksButton.setText(ProgressResources.getString("tasks.single")); //$NON-NLS-1$
      }
      else
      {
        fTasksButton.setText(ProgressResources.getString("tasks.plural", count)); //$NON-NLS-1$
      }
      fBusyAffordance.start();
    }
    else
    {
      fBusyAffordance.stop();
    }

    fBusyAffordance.getComponent().setVisible(anyTasks);
    fSeparator.setVisible(anyTasks);
    fTasksButton.setVisible(anyTasks);
  }

  private ProgressTaskListener createListener()
  {
    return new ProgressTaskListener()
    {
      @Override
      public void taskStarted(final ProgressTask task)
      {
        // Clearing the flag lets a new task replace a recent completed message immediately.
        fDisplayCompleted.set(false);
        update();
      }

      @Override
      public void stateChanged(final ProgressTask task)
      {
        update();
      }

      @Override
      public void taskCancelled(final ProgressTask task)
      {
        update();
      }

      @Override
      public void taskFinished(final ProgressTask task)
      {
        // An unreported task leaves the earlier completed task in place, so that older completion
        // can show again once no tasks remain.
        if (task.getDefinition().isReported())
        {
          fCompleted.set(task);
          fCompletedTime.set(System.currentTimeMillis());
          fDisplayCompleted.set(true);
        }
        update();
      }
    };
  }
}
