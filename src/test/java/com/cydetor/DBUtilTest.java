/*
 * Tests DBUtil against an in-memory H2 database that ExampleApp.bindDataSource binds in JNDI, just
 * as the app does. The named in-memory database outlives each connection, so every test first
 * clears the tables and then inserts user u01 with roles R1 and R2. rows() reads the policy table
 * ordered by idx for the assertions.
 */
package com.cydetor;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetor.example.ExampleApp;
import com.cydetor.model.meritz.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The database jobs on H2 with the shipped schema, bound through Jetty's JNDI as the example does. */
class DBUtilTest {

	/**
	 * These are the exact messages the add methods return for a new row and for an existing row.
	 */
	static final String ADDED = "정책을 추가하였습니다.";
	static final String EXISTS = "기존에 있는 정책입니다.";

	DataSource ds;

	@BeforeEach
	void database() throws Exception {
		// Rebinding on each test reaches the same named database, because DB_CLOSE_DELAY=-1 keeps
		// it alive, which is why the DELETEs are needed.
		ds = ExampleApp.bindDataSource("jdbc:h2:mem:dbutil;DB_CLOSE_DELAY=-1");
		// R2 has a user-role row but no AM31_ROLE row, and getSSOUser still lists it.
		sql("DELETE FROM T_CYDETOR_MATTERS", "DELETE FROM COM_USER", "DELETE FROM AM31_ROLE", "DELETE FROM AM31_USER_ROLE",
				"INSERT INTO COM_USER VALUES ('u01', 'Kim', 'D10', 'Sales')",
				"INSERT INTO AM31_ROLE VALUES ('R1', 'admin')",
				"INSERT INTO AM31_USER_ROLE VALUES ('u01', 'R1')", "INSERT INTO AM31_USER_ROLE VALUES ('u01', 'R2')");
	}

	void sql(String... statements) throws Exception {
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	Vector<HashMap<String, Object>> rows() {
		return DBUtil.getResultSet("SELECT * FROM T_CYDETOR_MATTERS ORDER BY idx");
	}

	@Test
	void getResultSetGivesLowerCasedRows() throws Exception {
		Vector<HashMap<String, Object>> rows = DBUtil.getResultSet("SELECT USER_ID, ORG_CD FROM COM_USER");
		assertEquals(1, rows.size());
		assertEquals("u01", rows.get(0).get("user_id"));
		assertEquals("D10", rows.get(0).get("org_cd"));
		// Invalid SQL yields an empty vector instead of an exception.
		assertTrue(DBUtil.getResultSet("SELECT nothing FROM nowhere").isEmpty());

		try (Connection c = ds.getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT ROLE_ID FROM AM31_USER_ROLE WHERE USER_ID = ? ORDER BY ROLE_ID")) {
			ps.setString(1, "u01");
			rows = DBUtil.getResultSet(ps);
		}
		// This is checked after the statement and connection have closed, so the returned rows are
		// already copied out. R2 is second because of ORDER BY.
		assertEquals("R2", rows.get(1).get("role_id"));
	}

	@Test
	void getSSOUserReadsNameDivisionAndRoles() {
		User user = DBUtil.getSSOUser("u01");
		assertEquals("Kim", user.getUserName());
		assertEquals("D10", user.getDivCode());
		assertEquals(Arrays.asList("R1", "R2"), user.getEamCode());

		// An unknown id gives a User that holds the id, a null name and an empty role list, not
		// null.
		User unknown = DBUtil.getSSOUser("nobody");
		assertEquals("nobody", unknown.getSSOID());
		assertNull(unknown.getUserName());
		assertTrue(unknown.getEamCode().isEmpty());
	}

	@Test
	void addPolicyToDBInsertsOnlyANewRow() {
		assertEquals(ADDED, DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.1", "note", "admin"));
		// The duplicate check ignores the note, since a different note is still reported as
		// existing. addPolicyToDB2 sees the same row as existing too.
		assertEquals(EXISTS, DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.1", "other", "admin"));
		assertEquals(EXISTS, DBUtil.addPolicyToDB2("AL", "DY", "MP", "u01;127.0.0.1", "note", "admin"));
		assertEquals(ADDED, DBUtil.addPolicyToDB2("AL", "DY", "MP", "u01;127.0.0.2", "note", "admin"));

		Vector<HashMap<String, Object>> rows = rows();
		assertEquals(2, rows.size());
		// idx starts at 1. addPolicyToDB rows get metacode "NR" and a null memload, while the
		// addPolicyToDB2 row gets memload "Y".
		assertEquals(1, rows.get(0).get("idx"));
		assertEquals("NR", rows.get(0).get("metacode"));
		assertNull(rows.get(0).get("memload"));
		assertEquals(2, rows.get(1).get("idx"));
		assertEquals("Y", rows.get(1).get("memload"));
	}

	@Test
	void delPolicyToDBDeletesByDataOrByWorkflowAdmin() {
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.1", "WORKFLOW", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.2", "WORKFLOW", "a2");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.3", "manual", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.4", "manual", "a1");

		// Deleting by data removes .4. delPolicyToDB2 ignores its data argument and removes a1's
		// WORKFLOW row .1, leaving a2's WORKFLOW row .2 and the manual row .3.
		assertEquals("", DBUtil.delPolicyToDB("AL", "DY", "MP", "u01;127.0.0.4", "", "a1"));
		assertEquals("", DBUtil.delPolicyToDB2("AL", "DY", "MP", "ignored", "", "a1"));
		Vector<HashMap<String, Object>> rows = rows();
		assertEquals(2, rows.size());
		assertEquals("u01;127.0.0.2", rows.get(0).get("data"));
		assertEquals("u01;127.0.0.3", rows.get(1).get("data"));
	}

	@Test
	void updatePolicyLoadMarksThePolicysRows() {
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.1", "", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "IP", "127.0.0.9", "", "a1");
		DBUtil.addPolicyToDB("AL", "AW", "MP", "u02;127.0.0.2", "", "a1");
		// Only rows with codes AL and DY are marked, whatever their type (MP or IP), so the AW row
		// keeps a null memload.
		DBUtil.updatePolicyLoad("AL", "DY");
		Vector<HashMap<String, Object>> rows = rows();
		assertEquals("Y", rows.get(0).get("memload"));
		assertEquals("Y", rows.get(1).get("memload"));
		assertNull(rows.get(2).get("memload"));
	}

	@Test
	void mappedUsersAndIPs() {
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.1", "", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u02;127.0.0.1", "", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.11", "", "a1");

		Vector users = DBUtil.getALUserAtDB("127.0.0.1");
		assertEquals(2, users.size());
		assertEquals("Kim", ((User) users.get(0)).getUserName());
		assertEquals("u02", ((User) users.get(1)).getSSOID());
		assertEquals(2, DBUtil.getALUserAtDB("IP", "127.0.0.1").size());
		assertEquals(Arrays.asList("127.0.0.1", "127.0.0.11"), DBUtil.getALIPAtDB("u01"));
		// The "ID" type returns IP strings for a user, and any other type gives an empty result.
		assertEquals(Arrays.asList("127.0.0.1"), DBUtil.getALUserAtDB("ID", "u02"));
		assertTrue(DBUtil.getALUserAtDB("OTHER", "u01").isEmpty());
	}

	@Test
	void getMappingInfoGivesTheUsersIPs() {
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.1", "", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u02;127.0.0.2", "", "a1");
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01;127.0.0.3", "", "a1");
		// The entry without an IP and the AW row are left out, so u01 maps to .1 and .3 only, in
		// insertion order.
		DBUtil.addPolicyToDB("AL", "DY", "MP", "u01", "", "a1");
		DBUtil.addPolicyToDB("AL", "AW", "MP", "u01;127.0.0.4", "", "a1");
		assertArrayEquals(new String[] { "127.0.0.1", "127.0.0.3" }, new API().getMappingInfo("u01"));
		assertEquals(0, new API().getMappingInfo("u09").length);
	}
}
