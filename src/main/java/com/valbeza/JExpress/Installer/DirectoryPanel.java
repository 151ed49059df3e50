/*
 * Directory-selection step of an installer wizard: a text field and a browse button let the user
 * pick the install folder for the whole product or for one named component. Activating the panel
 * starts a background thread that disables the controls, fills in a suggested directory from
 * VerifyDirectory and then re-enables them. The wizard later asks the panel for its Next button
 * label, icon and enabled state, and calls isOk to validate the chosen path. When the install is
 * split across several directories, only the last file group's panel shows an Install button
 * instead of Next.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileGroup;
import com.valbeza.io.Log;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.WindowsUtils;
import com.valbeza.ui.ButtonsIcons;
import com.valbeza.ui.FileGroupsListEditor;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.ListEditor;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class DirectoryPanel extends WizardPanel implements Runnable, JExpressConstants, InstallPropertyNames, InstallerConstants
	{
	
	/**
	 * Creates the shared static log named "directory" on first use, so every instance of the panel
	 * writes to the same log.
	 */
	private final static void logMessage(String s)
		{
		if (log == null)
			log = new Log("directory");
		log.write(s);
		}
	
	public void setActive(boolean b)
		{
		// The initial directory is looked up on a separate thread; deactivating does nothing.
		if (b) new Thread(this).start();
		}
	
	public void run()
		{
		String s = "";
		try
			{
			// Clearing inited makes the next showInstallButton call recompute its cached answer.
			inited = false;
			silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);
			// A silent install has no user to interact with, so the disabling and title steps are
			// skipped; the initial directory is still looked up below.
			if (silentInstall)
				logMessage("silent install " + silentInstall);
			else
				{
				dirname.setEnabled(false);
				browseButton.setEnabled(false);
				getNextButton().setEnabled(false);
				getNextButton().requestFocus();
				logMessage("disabled directory buttons");
				// With several components, the title becomes the install type followed by the
				// localized "InstallDir" text, and the install type replaces the component name.
				if (CustomInstaller.multipleComponents())
					{
					String installType = getPropertyList().getProperty("installType", "");
					if ((installType != null) && (installType.length() > 0))
						{
						String installDir = getLocalizedString("InstallDir");
						title.setText(installType + ' ' + installDir);
						component = installType;
						}
					}
				boolean ok  = true;
				String language = CustomInstaller.getLanguage();
				if (language.equals(Locale.JAPANESE.getLanguage()))
					{
					File f = new File(JRE.getActiveJavaHome() + "lib", "font.properties." + Locale.JAPANESE.getLanguage());
					ok = f.exists();
					logMessage("japanese font file exists: " + ok);
					}
				}
			// Runs in both silent and interactive modes; a null result leaves the text field and
			// defaultDirectory unchanged.
			s = VerifyDirectory.getInitialDir(component, getPropertyList());
			if (s == null)
				{
				logMessage("unable to get initial directory");
				}
			else
				{
				File f = new File(s);
				defaultDirectory = f;
				dirname.setText(f.getPath());
				logMessage("set default directory: " + f.getPath());
				}
			}
		catch (Exception ex)
			{
			CustomInstaller.logException("Fatal error", ex);
			logMessage("unexpected error");
			}
		// Placed after the catch so the controls and Next button are re-enabled even when looking
		// up the directory fails.
		dirname.setEnabled(true);
		browseButton.setEnabled(true);
		nextButtonEnabled = true;
		getNextButton().setEnabled(true);
		logMessage("enabled directory buttons");
		}
	
	private final boolean showInstallButton()
		{
		// The result is cached until run or reset clears inited.
		if (!inited)
			{
			showInstall = Installer.getInstaller().showInstallButton();
			// With one directory per component, only the panel for the last file group shows
			// Install; a null component keeps the installer-wide setting.
			if (CustomInstaller.multipleDirInstall())
				{
				if ((component != null) && !component.equals(getLastServletName()))
					showInstall = false;
				}
			inited = true;
			}
		logMessage("show install button: " + showInstall);
		return showInstall;
		}
	
	private final String getLastServletName()
		{
		// The loop keeps only the name of the final group in the "fileGroupsTypes" list, e.g.
		// groups A, B, C give C. If there are no groups, the field stays null and the list is
		// parsed again on the next call.
		if (lastServletName == null)
			{
			FileGroupsListEditor fileGroups = new FileGroupsListEditor(new ListEditor());
			fileGroups.fromString(getPropertyList().getProperty("fileGroupsTypes", ""));
			Iterator types = fileGroups.getItems().iterator();
			while (types.hasNext())
				{
				FileGroup type = (FileGroup)types.next();
				lastServletName = type.getName();
				}
			}
		return lastServletName;
		}
	
	public String getNextButtonLabel()
		{
		String s;
		if (showInstallButton())
			s = getLocalizedString("InstallButton");
		else
			s = getLocalizedString("NextButton");
		logMessage("next button label: " + s);
		return s;
		}
	
	public String getNextButtonIconName()
		{
		String name;
		if (showInstallButton())
			name = getDefaultInstallButtonIconName();
		else
			name = getDefaultNextButtonIconName();
		return name;
		}
	
	public boolean isNextButtonEnabled()
		{
		logMessage("next button enabled: " + nextButtonEnabled);
		return nextButtonEnabled;
		}
	
	public boolean isOk()
		{
		String filename = dirname.getText();
		boolean ok = VerifyDirectory.isOk(filename, component, getPropertyList());
		if (!ok)
			{
			// In a silent install nobody can correct the path, so a rejected directory aborts the
			// install.
			if (silentInstall)
				abort();
			}
		return ok;
		}
	
	public void reset()
		{
		// Reinitialize panel data.
		inited = false;
		nextButtonEnabled = false;
		String key;
		// Removes the stored directory under the same per-component key used in multiple-directory
		// mode, e.g. "applicationDirectory" + "Server".
		if (CustomInstaller.multipleDirInstall())
			key = "applicationDirectory" + component;
		else
			key = "applicationDirectory";
		getPropertyList().removeProperty(key);
		getPropertyList().removeProperty("oldApplicationDirectory");
		}
	
	public String getName()
		{
		String s = "DirectoryPanel";
		// Appends the component so each per-component panel gets a distinct name, e.g.
		// "DirectoryPanelServer".
		if ((component != null) && CustomInstaller.multipleDirInstall())
			s += component;
		return s;
		}
	
	private final void setupPanel(String component, String panelTitle)
		{
		// A null component falls back to the localized "InstallDir" text, which is also used as
		// the title when no panel title applies.
		if (component == null)
			component = getLocalizedString("InstallDir");
		if (panelTitle == null)
			panelTitle = getLocalizedString("DirToolTip");
		this.component = component;
		
		int margin = 12;
		Border topPanelBorder = new EmptyBorder (margin, margin, margin, margin);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(topPanelBorder);
		
		GridBagConstraints controlCon = GridBagControl.getDefaultConstraints();
		controlCon.anchor = GridBagConstraints.EAST;
		GridBagConstraints labelCon = GridBagControl.getDefaultConstraints();
		labelCon.anchor = GridBagConstraints.CENTER;
		GridBagConstraints textCon = GridBagControl.getDefaultConstraints();
		textCon.weightx = 1;
		textCon.fill = GridBagConstraints.HORIZONTAL;
		GridBagConstraints buttonCon = GridBagControl.getDefaultConstraints();
		buttonCon.fill = GridBagConstraints.HORIZONTAL;
		
	    JPanel knockout = new JPanel();
	    GridBagControl gbc = new GridBagControl(knockout);
	    
	    gbc.addVerticalSpace();
	    
	    String titleText = null;
	    // The given panel title is used only in multiple-directory mode; otherwise, or when it is
	    // empty, the component name becomes the title.
	    if (CustomInstaller.multipleDirInstall())
	    	titleText = panelTitle;
	    if ((titleText == null) || (titleText.length() <= 0))
	    	titleText = this.component;
	    title = new JLabel(titleText);
		Font font = CustomInstaller.getBoldFont(title.getFont());
		LocaleTranslator.setFont(title, font);
		gbc.addCentered(title);
		gbc.endRow();
	    
	    gbc.addVerticalSpace();
	    
		dirname = new JTextField();
		dirname.setToolTipText(panelTitle);
		dirname.setEditable(true);
		gbc.add(textCon, dirname);
		
		String s = CustomInstaller.getCurrentLocale().getString("BrowseButton");
		ButtonsIcons bi = new ButtonsIcons();
		browseButton = bi.getIconTextButton(s, "browse-valbeza.png");
		gbc.endRow(buttonCon, browseButton);
		
	    // Add more space at the bottom.
	    gbc.addVerticalSpace();
		add(knockout);
		
		Action listener = new Action();
		browseButton.addActionListener(listener);
		
		// Clears any pending Windows error state when the panel is built.
		WindowsUtils.clearError();
		
		logMessage("setupPaneld panel");
		}
	
	private class Action implements ActionListener
		{
		public void actionPerformed(ActionEvent ae)
			{
			Object source = ae.getSource();
			if (source == browseButton)
				{
				logMessage("browse button clicked");
				// Browsing runs on its own thread so the listener returns to the event thread
				// right away.
				Browse browser = new Browse();
				browser.start();
				}
			}
		}
	
	private class Browse extends Thread
		{
		public synchronized void run()
			{
			File f = VerifyDirectory.browse(DirectoryPanel.this, defaultDirectory, getPropertyList());
			if (f != null)
				{
				dirname.setText(f.getPath());
				defaultDirectory = f;
				}
			}
		}
	
	public DirectoryPanel(PropertyList properties, Log log)
		{
		super(properties, log);
		initFields();
		// Uses the localized install-directory text as both the component and the tooltip.
		setupPanel(getLocalizedString("InstallDir"), getLocalizedString("DirToolTip"));
		}
	
	public DirectoryPanel(PropertyList properties, Log log, String component, String panelTitle)
		{
		super(properties, log);
		initFields();
		setupPanel(component, panelTitle);
		}
	
	/**
	 * Sets the starting state before setupPanel builds the controls; Next stays disabled until run
	 * finishes.
	 */
	private final void initFields()
		{
		lastServletName = null;
		silentInstall = false;
		showInstall = false;
		nextButtonEnabled = false;
		inited = false;
		}
	
	private final static String getLocalizedString(String key)
		{
		return CustomInstaller.getLocalizedString(key);
		}
	
	private static Log log = null;
	
	private JLabel		 title;
	private JTextField	 dirname;
	private JButton		 browseButton;
	private String		 component;
	/**
	 * Lazily computed by getLastServletName.
	 */
	private String		 lastServletName;
	/**
	 * Starting folder for browsing; set by run and by each successful browse.
	 */
	private File		 defaultDirectory;
	private boolean		 silentInstall;
	private boolean		 showInstall;
	private boolean		 nextButtonEnabled;
	private boolean		 inited;
	}
