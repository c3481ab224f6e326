package com.ibm.data.tools.shared;

import org.apache.commons.lang.StringUtils;

/**
 * Data Server reported error and SQL State Code
 */
public class DataServerMessage {

	private String description;
	private String recommendation;
	private int errorCode;
	private String sqlState;

	public DataServerMessage() {
	}

	public DataServerMessage(String description, String recommendation, int code, String sqlState) {

		this.description = description;
        this.recommendation = recommendation;
		this.errorCode = code;
		this.sqlState = sqlState;
	}

	public DataServerMessage(String description, int code, String sqlState) {
		this.description = description;
		this.errorCode = code;
		this.sqlState = sqlState;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	

	
    /**
	 * @return the recommendation
	 */
	public String getRecommendation() {
		return recommendation;
	}

	/**
	 * @param recommendation 
	 */
	public void setRecommendation(String recommendation) {
		this.recommendation = recommendation;
	}

	/**
	 * @return the error code
	 */
	public int getMsgCode() {
		return errorCode;
	}

	/**
	 * @param code
	 */
	public void setMsgCode(int code) {
		this.errorCode = code;
	}

	/**
	 * @return the SQL state
	 */
	public String getMsgState() {
		return sqlState;
	}

	/**
	 * @param mgsState
	 */
	public void setMsgState(String mgsState) {
		this.sqlState = mgsState;
	}

	/**
	 * @return whether the description is blank
	 */
	public boolean isDescriptionBlank() {
		return StringUtils.isBlank(getDescription());
	}

	/**
	 * @return whether the recommendation is blank
	 */
	public boolean isRecommendationBlank() {
		return StringUtils.isBlank(getRecommendation());
	}


}
