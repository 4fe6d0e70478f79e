/*
 * Provides the JDBC access used for the T_CYDETOR_MATTERS policy table and for user lookups,
 * taking connections from a DataSource found by JNDI. Each method that talks to the database opens
 * its own connection through getConnection, runs its statements and closes the connection in a
 * finally block, so calls share no connection or state beyond the two loggers. Failures are logged
 * and turned into an empty result, a partly filled User or a status message, never a thrown
 * exception. The lookups by IP or user id parse "id;ip" values kept in the data column and resolve
 * users through getSSOUser.
 */
package com.cydetor;

import com.cydetor.model.meritz.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtil {
	
	/**
	 * Receives lookup errors and per-column trace output; policyLog below receives the policy
	 * insert audit lines and the policy method errors.
	 */
	private static Logger processLog = LoggerFactory.getLogger("process");
	private static Logger policyLog = LoggerFactory.getLogger("policy");
		
	/**
	 * Looks up a DataSource under the JNDI name held in the system property Const.JDBC_URL and
	 * takes a connection from it. On any failure it logs and returns null; every caller then uses
	 * the null connection inside its own try, so the resulting exception lands in that caller's
	 * catch.
	 */
	private static Connection getConnection() {
		
		Connection conn = null;

		String JDBC_URL = System.getProperty(Const.JDBC_URL);

		try {
			
			InitialContext cxt = new InitialContext();
			DataSource ds = (DataSource) cxt.lookup(JDBC_URL);
			conn = ds.getConnection();
			
		} catch (Exception e) {
			processLog.error(e.getMessage());
			e.printStackTrace();
		}
		
		return conn;
	}
	
	/**
	 * Runs the given SQL text as is and returns one map per row, keyed by lowercase column name.
	 * An error gives back whatever rows were read before it, so an empty vector can mean either no
	 * rows or a failed query.
	 */
	public static Vector<HashMap<String, Object>> getResultSet(String query){
		
		Vector<HashMap<String, Object>> rowData = new Vector<HashMap<String, Object>>();
		
		Connection conn = getConnection();
		
		try {
			
			Statement select = conn.createStatement();
			ResultSet rs = select.executeQuery(query);
			ResultSetMetaData meta = rs.getMetaData();
			
			while(rs.next()){
				
				HashMap<String, Object> hmData = new HashMap<String, Object>();
				
				for(int i=1;i<=meta.getColumnCount();i++){
					
					String key = meta.getColumnName(i);
					// Reads by column name rather than index; two result columns with the same
					// name, such as two ID columns from a join, end up as a single "id" entry in
					// the map.
					Object val = rs.getObject(key);
					
					processLog.trace("key(" + key.toLowerCase() + ") : " + val);
					// Lowercasing lets callers ask for "user_name" whatever case the database
					// reports for the column.
					hmData.put(key.toLowerCase(), val);
					
				}
				rowData.add(hmData);
			}
			
			rs.close();
			select.close();
			
		} catch (Exception e) {
			processLog.error(e.getMessage());
			e.printStackTrace();
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					processLog.error(e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		return rowData;
		
	}
	
	/**
	 * Executes a statement the caller has already prepared and bound, so it runs on the connection
	 * it was prepared on. Only the result set is closed here; the caller keeps the statement and
	 * must close it.
	 */
	public static Vector<HashMap<String, Object>> getResultSet(PreparedStatement pstmt){
		
		Vector<HashMap<String, Object>> rowData = new Vector<HashMap<String, Object>>();
		
		Connection conn = getConnection();
		
		try {
			
			ResultSet rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			
			while(rs.next()){
				
				HashMap<String, Object> hmData = new HashMap<String, Object>();
				
				for(int i=1;i<=meta.getColumnCount();i++){
					
					String key = meta.getColumnName(i);
					Object val = rs.getObject(key);
					
					processLog.trace("key(" + key.toLowerCase() + ") : " + val);
					hmData.put(key.toLowerCase(), val);
					
				}
				rowData.add(hmData);
			}
			
			rs.close();
			
		} catch (Exception e) {
			processLog.error(e.getMessage());
			e.printStackTrace();
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					processLog.error(e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		return rowData;
		
	}
	
	/**
	 * Builds the User before any query, so a User with just its id comes back when the id is
	 * unknown or a query fails. The first query fills name and division code from COM_USER; the
	 * second gathers the user's role ids into the eamCode list.
	 */
	public static User getSSOUser(String userid){
		
		User user = new User(userid);
		Vector<String> eamCode = new Vector<String>();
		
		Connection conn = getConnection();
		
		try {
			
			String sql = "SELECT USER_NAME, ORG_CD, ORG_NAME FROM COM_USER WHERE USER_ID= ?";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, userid);
			ResultSet rs = pstmt.executeQuery();
			
			// If several COM_USER rows share the id, the values of the last row read are kept.
			while(rs.next()){
				
				user.setUserName( rs.getString("USER_NAME") );
				user.setDivCode( rs.getString("ORG_CD") );
				
			}
			
			rs.close();
			pstmt.close();
			
			sql = "SELECT ROLE_ID, (SELECT ROLE_NM FROM AM31_ROLE WHERE ROLE_ID = a.ROLE_ID) ROLE_NM FROM AM31_USER_ROLE a WHERE USER_ID= ?";
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, userid);
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				
				eamCode.add(rs.getString("ROLE_ID"));
				
			}
			
			// Set only after both queries succeed; an exception earlier leaves the role list unset
			// by this method.
			user.setEamCode(eamCode);
			
			rs.close();
			pstmt.close();
			
		} catch (Exception e) {
			processLog.error(e.getMessage());
			e.printStackTrace();
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return user;
		
	}	
	
	/**
	 * Inserts one policy row unless a row with the same policycode, allowed, itemcode and data
	 * already exists, and returns a status message for display. New rows get metaCode "NR", the
	 * comment as remark and the admin number as lastModifyUser.
	 */
	public static String addPolicyToDB(String policycode,String defaultPolicy,String itemcode,String data,String comment,String adminUserEmpNo) {
		
		String message = "";
		
		Connection conn = getConnection();
		
		String without_data_sql="";
		String sql="";
		
		// "1=1" lets every further condition be appended starting with "and".
		sql = "select count(*) from T_CYDETOR_MATTERS where 1=1 ";
		
		without_data_sql = sql + " and policycode = ? and allowed=? and itemcode=? ";
		sql = without_data_sql + " and data = ?";
		
		try {
			PreparedStatement select = conn.prepareStatement(sql);
			select.setString(1, policycode);
			select.setString(2, defaultPolicy);
			select.setString(3, itemcode);
			select.setString(4, data);
			ResultSet result = select.executeQuery();
			
			// count(*) always yields exactly one row, so this body runs once.
			while(result.next()) {
				int count = result.getInt(1);
				if(count==0) {
					
					// next idx is MAX(idx) + 1
					Statement select_index = conn.createStatement();
					ResultSet result_index = select_index.executeQuery("select max(idx) from T_CYDETOR_MATTERS");
					// On an empty table max(idx) is SQL NULL, getInt returns 0 and idx is 1; with
					// a current maximum of 41 the new row gets 42.
					int idx = 1;
					while(result_index.next()){
						idx = result_index.getInt(1) + 1;
					}			
					
					
					result_index.close();
					select_index.close();
					
					String insertSQL = "insert into T_CYDETOR_MATTERS(policyCode, allowed, itemCode, metaCode, data, remark, lastModifyUser, idx) values(?, ?, ?, ?, ?, ?, ?, ?)";
					
					PreparedStatement pstmt = conn.prepareStatement(insertSQL);
					
					pstmt.setString(1, policycode);
					pstmt.setString(2, defaultPolicy);
					pstmt.setString(3, itemcode);
					pstmt.setString(4, "NR");
					pstmt.setString(5, data);
					pstmt.setString(6, comment);
					pstmt.setString(7, adminUserEmpNo);
					pstmt.setInt(8, idx);
					
					// execute returns true only when the statement produces a result set; an
					// insert yields an update count, so a completed insert takes the else branch
					// and is written to the policy audit log.
					if(pstmt.execute()) {
						message = "정책을 추가 중 오류가 발생하였습니다.";
					} else {
						message = "정책을 추가하였습니다.";
						policyLog.info("POLICY INSERT : policycode : {} / allowed : {} / itemcode : {} / data : {} / comment : {} / registered : {}",policycode,defaultPolicy,itemcode,data,comment,adminUserEmpNo);
					}
					
					pstmt.close();
					
				}else {
					message = "기존에 있는 정책입니다.";
				}
			}
			
			select.close();
			
		}catch(Exception e) {
			e.printStackTrace();
			message = "DB Insert 처리 중 오류가 발생하였습니다.";
			policyLog.error("addPolicyToDB [{}] - {} : {}: ",data,adminUserEmpNo,e.getMessage());
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Same duplicate check, idx rule and messages as addPolicyToDB, but the inserted row also gets
	 * memload set to "Y".
	 */
	public static String addPolicyToDB2(String policycode,String defaultPolicy,String itemcode,String data,String comment,String adminUserEmpNo) {
		
		String message = "";
		
		Connection conn = getConnection();
		
		String without_data_sql="";
		String sql="";
		
		sql = "select count(*) from T_CYDETOR_MATTERS where 1=1 ";
		
		without_data_sql = sql + " and policycode = ? and allowed=? and itemcode=? ";
		sql = without_data_sql + " and data = ?";
		
		try {
			PreparedStatement select = conn.prepareStatement(sql);
			select.setString(1, policycode);
			select.setString(2, defaultPolicy);
			select.setString(3, itemcode);
			select.setString(4, data);
			ResultSet result = select.executeQuery();
			
			while(result.next()) {
				int count = result.getInt(1);
				if(count==0) {
					
					Statement select_index = conn.createStatement();
					ResultSet result_index = select_index.executeQuery("select max(idx) from T_CYDETOR_MATTERS");
					int idx = 1;
					while(result_index.next()){
						idx = result_index.getInt(1) + 1;
					}			
					
					
					result_index.close();
					select_index.close();
					
					String insertSQL = "insert into T_CYDETOR_MATTERS(policyCode, allowed, itemCode, metaCode, data, remark, lastModifyUser, idx, memload) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
					
					PreparedStatement pstmt = conn.prepareStatement(insertSQL);
					
					pstmt.setString(1, policycode);
					pstmt.setString(2, defaultPolicy);
					pstmt.setString(3, itemcode);
					pstmt.setString(4, "NR");
					pstmt.setString(5, data);
					pstmt.setString(6, comment);
					pstmt.setString(7, adminUserEmpNo);
					pstmt.setInt(8, idx);
					pstmt.setString(9, "Y");
					
					if(pstmt.execute()) {
						message = "정책을 추가 중 오류가 발생하였습니다.";
					} else {
						message = "정책을 추가하였습니다.";
						policyLog.info("POLICY INSERT : policycode : {} / allowed : {} / itemcode : {} / data : {} / comment : {} / registered : {}",policycode,defaultPolicy,itemcode,data,comment,adminUserEmpNo);
					}
					
					pstmt.close();
					
				}else {
					message = "기존에 있는 정책입니다.";
				}
			}
			
			select.close();
			
		}catch(Exception e) {
			e.printStackTrace();
			message = "DB Insert 처리 중 오류가 발생하였습니다.";
			policyLog.error("addPolicyToDB2 [{}] - {} : {}: ",data,adminUserEmpNo,e.getMessage());
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Deletes every row matching all four of policycode, allowed, itemcode and data. The empty
	 * message is returned on success whether or not any row matched; only an exception sets a
	 * message.
	 */
	public static String delPolicyToDB(String policycode,String defaultPolicy,String itemcode,String data,String comment,String adminUserEmpNo) {
		
		String message = "";
		
		Connection conn = getConnection();
		
		String without_data_sql="";
		String sql="";
		
		sql = "delete from T_CYDETOR_MATTERS where 1=1 ";
		
		without_data_sql = sql + " and policycode = ? and allowed=? and itemcode=? ";
		sql = without_data_sql + " and data = ?";
		
		try {
			PreparedStatement delete = conn.prepareStatement(sql);
			delete.setString(1, policycode);
			delete.setString(2, defaultPolicy);
			delete.setString(3, itemcode);
			delete.setString(4, data);
			delete.execute();
			delete.close();
			
		}catch(Exception e) {
			e.printStackTrace();
			message = "DB Delete 처리 중 오류가 발생하였습니다.";
			policyLog.error("delPolicyToDB [{}] - {} : {}: ",data,adminUserEmpNo,e.getMessage());
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Deletes rows matching policycode, allowed and itemcode whose remark is "WORKFLOW" and whose
	 * lastModifyUser is the given admin number. Here data is bound to nothing and appears only in
	 * the error log.
	 */
	public static String delPolicyToDB2(String policycode,String defaultPolicy,String itemcode,String data,String comment,String adminUserEmpNo) {
		
		String message = "";
		
		Connection conn = getConnection();
		
		String without_data_sql="";
		String sql="";
		
		sql = "delete from T_CYDETOR_MATTERS where 1=1 ";
		
		without_data_sql = sql + " and policycode = ? and allowed=? and itemcode=? ";
		sql = without_data_sql + " and remark='WORKFLOW' and lastModifyUser = ?";
		
		try {
			PreparedStatement delete = conn.prepareStatement(sql);
			delete.setString(1, policycode);
			delete.setString(2, defaultPolicy);
			delete.setString(3, itemcode);
			delete.setString(4, adminUserEmpNo);
			delete.execute();
			delete.close();
			
		}catch(Exception e) {
			e.printStackTrace();
			message = "DB Delete 처리 중 오류가 발생하였습니다.";
			policyLog.error("delPolicyToDB2 [{}] - {} : {}: ",data,adminUserEmpNo,e.getMessage());
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return message;
	}
	
	/**
	 * Marks memload "Y" on all rows of the given policycode and allowed, across every itemcode.
	 * Errors are only logged, so the caller cannot tell whether the update happened.
	 */
	public static void updatePolicyLoad(String policycode,String defaultPolicy) {
		
		Connection conn = getConnection();

		String sql="";
		
		sql = "update T_CYDETOR_MATTERS set memload='Y' where 1=1 ";
		sql += " and policycode = ? and allowed=? ";
		
		try {
			PreparedStatement update = conn.prepareStatement(sql);
			update.setString(1, policycode);
			update.setString(2, defaultPolicy);
			update.execute();
			update.close();
			
		}catch(Exception e) {
			e.printStackTrace();
			policyLog.error("updatePolicyLoad : {}: ",e.getMessage());
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public static Vector getALUserAtDB(String ip) { //IP로 User Vector 가져오기
		return getALUserAtDB("IP", ip);
	}
	
	public static Vector getALIPAtDB(String userid) { //userid로 IP Vector 가져오기
		return getALUserAtDB("ID", userid);
	}
	
	/**
	 * An "ID" search returns IP strings; an "IP" search returns User objects; any other type keeps
	 * condition "", which LIKE matches only against an empty data value, and such a value splits
	 * into one part and is skipped, so the vector comes back empty.
	 */
	public static Vector getALUserAtDB(String type, String finder) { //IP로 조회 시 User VO 목록, ID로 조회 시 IP 목록을 Vector로 리턴
			
		Connection conn = getConnection();
		Vector v = new Vector();
		
		String sql = "select * from T_CYDETOR_MATTERS where policycode='AL' and allowed='DY' and itemcode='MP' and data like ?";
			
		try {
			
			String condition = "";
			
			if ( type.equals("IP") ) {
				// With finder "X" the pattern is "%;X", matching data whose text after the last
				// ";" is exactly "X", such as "u1;X".
				condition = "%;" + finder;
			} else if ( type.equals("ID") ) {
				condition = finder + ";%";
			}	
			
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, condition);
			ResultSet rs = pstmt.executeQuery();
			
			while(rs.next()) {
				String data = rs.getString("data");
				if(data!=null) {
					String[] parsed_data = data.split(";");
					// A row with nothing after the ';' is skipped, as in API.getMappingInfo.
					if(parsed_data.length > 1) {
						String id = parsed_data[0];
						String ip = parsed_data[1];
						
						if ( type.equals("IP") ) {
							// getSSOUser opens a second connection while this one is still open,
							// so each matching row briefly holds two connections.
							User user = getSSOUser(id);
							v.add(user);
						} else if ( type.equals("ID") && id.equals(finder) ) {
							// LIKE also takes _ and % in the id as wildcards, so only the exact id counts.
							v.add(ip);
						}	
						
						// Echoes each parsed data value to standard output, alongside the loggers.
						System.out.println(rs.getString("data"));
					}
				}
			}
			
			
			rs.close();
			pstmt.close();
			
		}catch(Exception e) {
			processLog.error(e.getMessage());
			e.printStackTrace();
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		// Rows read before an error are still returned.
		return v;
	}

}
