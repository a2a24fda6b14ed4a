/*
 * Modal title-area dialog that tells the user debugging is off and offers Enable (the OK id) or
 * Cancel. It also shows a checkbox bound to the ENABLE_DEBUG_QUESTION preference in the plugin's
 * core store. The checkbox is loaded when the dialog area is built and written back in close, so
 * its value is saved whichever button closes the dialog.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ActivateDebuggerPrompt extends TitleAreaDialog
{
	private final String message;

	private BooleanFieldEditor editor;

	public ActivateDebuggerPrompt(Shell parentShell, String message)
	{
		super(parentShell);
		this.message = message;
	}

	@Override
	public void create()
	{
		// The title and message can only be set after super.create() has built the title area.
		super.create();
		setTitle(Messages.debugging_not_enabled);
		setMessage(message, IMessageProvider.INFORMATION);
	}

	@Override
	public boolean close()
	{
		// The editor exists only once createDialogArea has run, and store must run before
		// super.close() disposes the checkbox.
		editor.store();
		return super.close();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		editor = new BooleanFieldEditor(QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION, Messages.debugger_ask_again, container);
		editor.setPreferenceStore(QmlJsDebugPlugin.getCorePreferenceStore());
		editor.setPreferenceName(QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION);
		// load shows the stored setting, which is true by default from the preference initializer.
		editor.load();

		// the field editor has installed a GridLayout on the container
		GridLayout l = (GridLayout) container.getLayout();
		l.marginWidth = 5;
		l.marginHeight = 5;
		l.marginLeft = 5;
		l.marginTop = 5;

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Enable uses the OK id that open() returns, and it is the default button.
		createButton(parent, OK, "Enable", true); //$NON-NLS-1$
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize()
	{
		// Fixed size of 550 by 175 pixels, used in place of a computed size.
		return new Point(550, 175);
	}
}
