/*
 * Serializable bean holding a customer's id, name and division type; the three constructors fill
 * the first one, two or three of these through the setters and leave the rest null.
 */
package com.cydetor.model.meritz;

import java.io.Serializable;

public class Customer implements Serializable {
	
	private String ID;
	private String Name;
	private String CustDivType;
	
	public Customer(){ }
	public Customer(String iD){
		setID(iD);
	}
	public Customer(String iD, String name){
		setID(iD);
		setName(name);
	}
	public Customer(String iD, String name, String divtype){
		setID(iD);
		setName(name);
		setCustDivType(divtype);
	}
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getCustDivType() {
		return CustDivType;
	}
	public void setCustDivType(String divType) {
		CustDivType = divType;
	}

	
	

}
