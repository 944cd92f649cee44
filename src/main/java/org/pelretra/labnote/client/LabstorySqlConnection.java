/*
 * Wraps one JDBC Connection, either handed in or opened by connect, and offers small helpers on
 * it. Every helper works on that connection directly, so they only work after connect or the
 * two-argument constructor and before close. Both ways of getting a connection run setup, which
 * tunes HSQL when the driver class name says so.
 */
package org.pelretra.labnote.client;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC connection with a few helpers. Table and column names are compared ignoring case.
 */
public class LabstorySqlConnection {

	private String dbClass;
	private Connection conn;

	public LabstorySqlConnection() {
	}

	public LabstorySqlConnection(String dbClass, Connection conn) {
		this.dbClass = dbClass;
		this.conn = conn;
		setup();
	}

	public void connect(String dbClass, String url, String user, String pass) throws IOException {
		try {
			// A null driver class skips loading, so DriverManager has to find a driver for the URL
			// on its own.
			if (dbClass != null)
				Class.forName(dbClass);
			this.dbClass = dbClass;
			conn = DriverManager.getConnection(url, user, pass);
		} catch (ClassNotFoundException | SQLException e) {
			throw new IOException("Cannot connect to database " + url + ": " + e.getMessage(), e);
		}
		setup();
	}

	/** HSQL delays writes by default; make each change durable at once, as processes may exit without close. */
	private void setup() {
		// Matched by substring on the driver class name, so a null name or any other driver leaves
		// the database settings as they are.
		if (dbClass != null && dbClass.contains("hsqldb")) {
			try {
				execOneStatement("SET FILES WRITE DELAY FALSE");
			} catch (SQLException e) {
				// A failure here is only printed, so the connection stays usable with the default
				// write delay.
				e.printStackTrace();
			}
		}
	}

	public void close() throws IOException {
		if (conn == null)
			return;
		try {
			conn.close();
			// Cleared only after a successful close; a second call then returns at once.
			conn = null;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	public void execOneStatement(String sql) throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	public void dropTableIfExists(String table) throws SQLException {
		// The name goes into the SQL unquoted, so it must be a plain identifier; a missing table
		// is not an error.
		if (tableExists(table))
			execOneStatement("DROP TABLE " + table);
	}

	/** Prints all rows of a table to System.out, for debugging. */
	public void printTable(String table) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
			ResultSetMetaData md = rs.getMetaData();
			System.out.println("Table " + table + ":");
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++)
					sb.append(i > 1 ? "\t" : "").append(rs.getString(i));
				System.out.println(sb);
			}
		}
	}

	public boolean tableExists(String table) {
		// Lists the tables of every catalog and schema and compares names ignoring case, because a
		// database may report an unquoted name in a different case than it was given. A match in
		// any schema counts. SQLException becomes an unchecked RuntimeException.
		try (ResultSet rs = conn.getMetaData().getTables(null, null, null, new String[] { "TABLE" })) {
			while (rs.next())
				if (table.equalsIgnoreCase(rs.getString("TABLE_NAME")))
					return true;
			return false;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean tableColumnExists(String table, String column) {
		try {
			DatabaseMetaData md = conn.getMetaData();
			// Scans the columns of all tables instead of filtering by name, so a difference in
			// case cannot hide a match.
			try (ResultSet rs = md.getColumns(null, null, null, null)) {
				while (rs.next())
					if (table.equalsIgnoreCase(rs.getString("TABLE_NAME"))
							&& column.equalsIgnoreCase(rs.getString("COLUMN_NAME")))
						return true;
			}
			return false;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
