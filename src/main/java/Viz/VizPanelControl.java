/*
 * Declares the operations through which the user interface drives a visualization panel: mouse
 * mode, currency selection and display toggles, marking commands, series colors, repainting,
 * initialization and linking. VizPanel implements it, declaring most of these as abstract and
 * supplying GetMode, SetMode and an empty SetIsLinked itself.
 */
package Viz;

import java.awt.Color;

/**
 * Operations through which the user interface controls a VizPanel.
 *
 */
public interface VizPanelControl
{
 	/**
 	 * VizPanel defines the modes NAV_MODE = 0 and MARK_MODE = 1.
 	 */
 	public int GetMode();
 	public void SetMode(int newMode);
	public void CurrencySelectionChanged(int currencyIndex, String currencyLongLabel); 
	public void ShowSecondCurrencyChanged(boolean show); 
	public void OverlaySecondCurrencyChanged(boolean overlay); 

	public void DisplayStdDevChanged(boolean display);
	
	public void DisplayMinMaxChanged(boolean display);
	
	public void ConnectLinesChanged(boolean connect); 
	
	public void ShowBinSize(boolean show);
	public void ShowMarksChanged(boolean show);
	
	public void MarkAll();
	public void ClearAllMarks();
	public void ReverseMarks();
	
	//series color accessors
	public Color GetColorForSeries(int seriesIndex);
	public void SetColorForSeries(int seriesIndex, Color color);	
	public void DoRepaint(boolean doRepaint);
	public void Init();	
	
	//for linked VizPanel's
	public void SetIsLinked(boolean isLinked);
}
