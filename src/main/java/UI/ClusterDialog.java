/*
 * Runs a chosen clustering algorithm from a modal dialog. The user picks a type, and OK passes it
 * to the shared ClusterAlgo and starts a ClusterWorker thread. The worker sends progress back
 * through invokeAndWait, then marks the dialog complete and hides it. Cancel hides it without
 * marking it complete, and GetWasCancelled reports which of the two happened.
 */
package UI;

import Utils.ClusterAlgo;
import Utils.ClusterProgresCB;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ClusterDialog extends JDialog
    implements ActionListener 
{
	private static String OK_BTN = "OK_BTN";
	private static String CANCEL_BTN = "CANCEL_BTN";
	

	/**
	 * Set true only by the worker after Process returns; stays false when the dialog is hidden by
	 * Cancel or closed.
	 */
	private boolean mComplete = false;
	private ClusterAlgo mClusterAlgo = null;
	
	JProgressBar mProgBar = null;
	
	/**
	 * Both mDlg and dialog must point at the owning dialog: run uses mDlg while DoClustering and
	 * ProgressUpdate use dialog, so mDlg has to be assigned before start.
	 */
	static class ClusterWorker extends Thread implements ClusterProgresCB {
		public ClusterDialog mDlg;
	
		public void run() {
			DoClustering();
			mDlg.mComplete = true;
			mDlg.setVisible(false);			
		}
		
		public ClusterWorker(ClusterDialog dialog) {
			super();
			this.dialog = dialog;
		}
		
		protected void DoClustering() {
			// Registers the worker as the progress callback before Process, so updates reach this
			// dialog's bar.
			dialog.mClusterAlgo.SetCallBack(this);
			dialog.mClusterAlgo.Process();
		}		

		protected void doUpdate(Runnable r)	{
			try {
				// Blocks the worker until the Swing event thread has applied the update; failures
				// are printed and the worker carries on.
				SwingUtilities.invokeAndWait(r);
			} catch (InvocationTargetException e1) {
				System.err.println(e1);
			} catch (InterruptedException e2) {
				System.err.println(e2);
			}
		}			
	
		public void ProgressUpdate(int step, int totalNumSteps) {
			// The division is done in double so a step below the total does not truncate to 0;
			// step 3 of 12 gives 0.25 * 100 = 25.
			final int value = (int)((double)step / totalNumSteps * 100);
			doUpdate(new Runnable() {
			    public void run() {
			    	dialog.mProgBar.setVisible(true);
					dialog.mProgBar.setValue(value);
			    	}
			});
		}	

		final ClusterDialog dialog;
	}

	private JComboBox mAlgoTypeCB = null;
	public ClusterDialog(JFrame ownerFrame, ClusterAlgo inAlgo) {
		// Modal, so a caller showing the dialog waits until Cancel or the finished worker hides
		// it.
		super(ownerFrame, true);

		// With no layout manager, every component is placed by its explicit location and size.
		this.getContentPane().setLayout(null);
		this.setSize(new Dimension(300,200));
		this.setLocationRelativeTo(ownerFrame);
		this.setResizable(false);

		mClusterAlgo = inAlgo;
		this.setTitle("Cluster time series");
		
		JLabel label = new JLabel("Select clustering type");
		getContentPane().add(label);
		label.setLocation(20, 20);
		label.setSize(180, 20);
		
		mAlgoTypeCB = new JComboBox<String>();
		mAlgoTypeCB.setLocation(20, 40);
		mAlgoTypeCB.setSize(150,20);
		mAlgoTypeCB.addItem("RMSD");
		mAlgoTypeCB.addItem("Normalized RMSD");
		mAlgoTypeCB.addItem("Normalized Min/Max RMSD");
		getContentPane().add(mAlgoTypeCB);
		
		
		mProgBar = new JProgressBar();
		mProgBar.setMaximum(100);
		mProgBar.setMinimum(0);
		mProgBar.setValue(0);
		mProgBar.setVisible(false);
		mProgBar.setLocation(20, 60);
		mProgBar.setSize(200, 20);
		getContentPane().add(mProgBar);

		JButton okButton = new JButton("OK");
		okButton.setSize(new Dimension(80,20));
		okButton.setLocation(20, 120);
		okButton.setActionCommand(OK_BTN);
		okButton.addActionListener(this);
		getContentPane().add(okButton);

		JButton cancelButton = new JButton("CANCEL");
		cancelButton.setSize(new Dimension(80,20));
		cancelButton.setLocation(150, 120);
		cancelButton.setActionCommand(CANCEL_BTN);
		cancelButton.addActionListener(this);
		getContentPane().add(cancelButton);
		
		
		
	}
	
	public boolean GetWasCancelled() {
		return !mComplete;
	} 

	public void actionPerformed(ActionEvent e) {
		String actionCmd = e.getActionCommand();

		// Reference comparison works because the buttons were given these same constant strings as
		// their commands.
		if (actionCmd == CANCEL_BTN) {
			mComplete = false;
			setVisible(false);		
		}		
		
		if (actionCmd == OK_BTN) {
			// One run at a time: a second OK would race a second worker on the same algorithm.
			((JButton)e.getSource()).setEnabled(false);
			// The index follows the order the items were added: 0 RMSD, 1 Normalized RMSD, 2
			// Normalized Min/Max RMSD.
			int algoType = mAlgoTypeCB.getSelectedIndex();
			mClusterAlgo.SetAlgoType(algoType);

			ClusterWorker cw = new ClusterWorker(this);
			cw.mDlg = this;
			cw.start();
		}
	}
}
