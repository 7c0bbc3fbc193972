package pl.veltanex.mobile.fiscal;

import java.io.IOException;

public interface FiscalRaportyNiefiskalne {
	
	/**
	 *  Raport opisu stalych
	 *  
	 */
	public void drukujRaportOpisuStalych () throws IOException, FiscalException;

	/**
	 *  Raport stan drukarki fiskalnej
	 *  
	 */
	public void drukujRaportStanuDrukarki () throws IOException, FiscalException;
	
	/**
	 *  Raport towarow od stawek
	 *  
	 */
	public void drukujRaportTowarowStawek () throws IOException, FiscalException;
	
	/**
	 *  Raport towarow zablokowanych
	 *  
	 */
	public void drukujRaportTowarowZablokowanych () throws IOException, FiscalException;

}
