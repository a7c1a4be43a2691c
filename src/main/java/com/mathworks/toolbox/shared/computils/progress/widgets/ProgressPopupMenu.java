/*
 * Builds a popup menu once from the controller's current tasks, with a placeholder label when
 * there are none. Each task panel lasts only until the menu hides.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.resources.ProgressResources;

import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A menu that lists the controller's current tasks, one task panel each.
 */
final class ProgressPopupMenu
{
  private ProgressPopupMenu()
  {
  }

  static JPopupMenu newInstance(final ProgressController controller)
  {
    final JPopupMenu menu = new MJPopupMenu();
    menu.setName("progress.popup"); //$NON-NLS-1$
    // A snapshot: tasks started after this call are not added to the menu.
    final List<ProgressTask> tasks = controller.getCurrentTasks();
    if (tasks.isEmpty())
    {
      menu.add(new MJLabel(ProgressResources.getString("tasks.none"))); //$NON-NLS-1$
    }
    for (final ProgressTask task : tasks)
    {
      final ProgressTaskPanel panel = new ProgressTaskPanel(task, true);
      menu.add(panel.getComponent());
      // One listener per task, so every panel is disposed as soon as the menu starts to hide.
      menu.addPopupMenuListener(new PopupMenuListener()
      {
        @Override
        public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
        {
        }

        @Override
        public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
        {
          // The panels are not rebuilt if the same menu is shown again.
          panel.dispose();
        }

        @Override
        public void popupMenuCanceled(final PopupMenuEvent e)
        {
        }
      });
    }
    return menu;
  }
}
