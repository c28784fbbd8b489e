/*
 * Holds one meal entry as a value object that can be written with Java serialization. It has the
 * strings Nome, NomeC, Bproteine, Bcarboidrati, Bgrassi, kcal and TipoPasto, plus an Integer
 * ImageTipoPasto. The constructor assigns every field in parameter order, and each field has a
 * plain getter and setter. The setter for kcal is named setPkcal while its getter is getkcal.
 */
package com.obtatec.dieta_zona;

import java.io.Serializable;

public class Pasti implements Serializable {

	/**
	 * The fixed ID keeps earlier serialized Pasti readable after compatible class changes.
	 * Changing it makes old data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5435670920302756945L;

	// *******************************************************************************************************************************
	//*****************************************	CLASSE DEI PASTI

	//class PUBLIC
	//POJO(plain old java object)

	private String Nome;
	private String NomeC;
	private String Bproteine;
	private String Bcarboidrati;
	private String Bgrassi;
	private String kcal;
	private String TipoPasto;
	/**
	 * Integer rather than int, so it can hold null.
	 */
	private Integer ImageTipoPasto;

	/**
	 * Arguments are stored as given, with no parsing or null checks, so numeric values stay
	 * strings.
	 */
	public Pasti(String mNome, String mNomeC, String mBproteine, String mBcarboidrati, String mBgrassi, String mKcal, String mTipoPasto, Integer mImageTipoPasto) {
		Nome = mNome;
		NomeC = mNomeC;
		Bproteine = mBproteine;
		Bcarboidrati = mBcarboidrati;
		Bgrassi = mBgrassi;
		kcal = mKcal;
		TipoPasto = mTipoPasto;
		ImageTipoPasto = mImageTipoPasto;
	}

	public String getNome() {
		return Nome;
	}
	public void setNome(String nome) {
        Nome = nome;
	}

	public String getNomeC() {
		return NomeC;
	}
	public void setNomeC(String nomeC) {
        NomeC = nomeC;
	}

	public String getBproteine() {
		return Bproteine;
	}
	public void setBproteine(String bproteine) {
        Bproteine = bproteine;
	}

	public String getBcarboidrati() {
		return Bcarboidrati;
	}
	public void setBcarboidrati(String bcarboidrati) {
        Bcarboidrati = bcarboidrati;
	}

	public String getBgrassi() {
		return Bgrassi;
	}
	public void setBgrassi(String bgrassi) {
        Bgrassi = bgrassi;
	}

	public String getkcal() {
		return kcal;
	}
	public void setPkcal(String kcal) {
        this.kcal = kcal;
	}

	public String getTipoPasto() {
		return TipoPasto;
	}
	public void setTipoPasto(String tipoPasto) {
        TipoPasto = tipoPasto;
	}

	public Integer getImageTipoPasto() {
		return ImageTipoPasto;
	}
	public void setImageTipoPasto(Integer imageTipoPasto) {
        ImageTipoPasto = imageTipoPasto;
	}

}
