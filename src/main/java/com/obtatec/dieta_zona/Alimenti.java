/*
 * Serializable holder for one food's values: name, protein, carbohydrate, fat, weight, kcal
 * percentage and quality, all kept as strings, plus a flag for whether the food is used. Values
 * are set through the constructor and read or replaced through the matching getter and setter
 * pairs.
 */
package com.obtatec.dieta_zona;

import java.io.Serializable;

public class Alimenti implements Serializable {
	
	private static final long serialVersionUID = -5435670920302756945L;
	
	private String	nome, proteine, carboidrati, grassi, peso, perckcal, quality;
	
	private boolean UsedFood;
	
	/**
	 * Arguments arrive with quality before perckcal. A null UsedFood1 throws NullPointerException
	 * when it is unboxed into the primitive field.
	 */
	public Alimenti(
			String nome1, 	 String proteine1, 	 String carboidrati1, 		String grassi1,
			String peso1, 	 String quality1, 	 String perckcal1, 			Boolean UsedFood1 		
	) {
	
	this.nome=nome1;  
	this.proteine=proteine1;  
	this.carboidrati=carboidrati1;
	this.grassi=grassi1;
	this.peso=peso1;  
	this.quality=quality1; 
	this.perckcal=perckcal1;
	this.UsedFood=UsedFood1;
	}   //Alimenti
	
	public String getNome() {return nome;}
	public void setNome(String _nome) {this.nome = _nome;}
	
	public String getproteine() {return proteine;}
	public void  setproteine(String _proteina) {this.proteine=_proteina;}
   
    public String getcarboidrati() {return carboidrati;}
    public void   setcarboidrati(String _carboidrati) {this.carboidrati=_carboidrati;}
   
	public String getgrassi() {return grassi;}
	public void   setgrassi(String _grassi) {this.grassi=_grassi;}
	
	public String getpeso(){return peso;}
	public void   setpeso(String _peso) {this.peso=_peso;}
	
	public String getquality() {return quality;}
	public void   setquality(String _quality) {this.quality=_quality;}
	
	public String getPerckcal() {return perckcal;}
	public void   setPerckcal(String perckcal1) {this.perckcal = perckcal1;}
	
	public Boolean getUsedFood() {return UsedFood;}
	public void   setUsedFood(Boolean _usedfood) {this.UsedFood=_usedfood;}
   
}  //class Alimenti
