package zalmevel.editor.actions;

/**
 * One grid operation that execute runs and undo reverts.
 */
public interface ICommand {
	public void execute();
	public void redo();
	public void undo();
}
