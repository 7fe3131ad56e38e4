package zalmevel.editor.actions;

/**
 * Runs commands and keeps their history so the newest can be undone.
 */
public interface ICommandStack {
	public boolean canRedo();
	public boolean canUndo();

	public void execute(ICommand c);
	public void redo();
	public void undo();
}
