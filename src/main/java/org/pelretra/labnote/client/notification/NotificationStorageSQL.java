/*
 * Keeps notifications in the labstory_notification1 table of the client's database connection, one
 * row per notification keyed by its id. Each row holds the sender, recipient, timestamp, a deleted
 * flag and the notification serialised as a TupleFormat string. loadDatabase creates the table
 * when it is absent, so it must run before the other methods touch the table. storeNotification
 * writes rows, and deleteNotification flags them and blanks their data while keeping the row. The
 * getters read back either the full notification through TupleFormat and Notification.fromTuple or
 * only the metadata columns, each preparing, running and closing its own statement.
 */
package org.pelretra.labnote.client.notification;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

public class NotificationStorageSQL implements NotificationStorage
{
  private Client client;
  public NotificationStorageSQL (Client client)
  { this.client = client;
  }

  @Override
  public void deleteNotification(NotificationID id) throws IOException
  {
    try
    {
      // The row stays so that isDeleted, getNotificationInfo and getAllIDs still see the id; only
      // the flag is set and the payload emptied.
      PreparedStatement st = client.db.prepareStatement("UPDATE labstory_notification1 "+
          "SET notificationDeleted=TRUE,notificationData='' "+
          "WHERE notificationid=?;");
      st.setString(1, id.toString());
      st.execute();
      st.close();
    } catch (SQLException e)
    { e.printStackTrace();
      // SQL failures are printed and rethrown as IOException carrying only the message.
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public Notification getNotification(NotificationID id) throws IOException
  {
    try
    {
      PreparedStatement st = client.db.prepareStatement("SELECT * FROM labstory_notification1 WHERE notificationid=?");
      st.setString(1, id.toString());
      ResultSet rs = st.executeQuery();
      Notification n = null;
      // notificationid is the primary key, so at most one row comes back; a row flagged deleted is
      // skipped and leaves n null, so callers get null both for an unknown id and for a deleted
      // one.
      while (rs.next())
      { if (rs.getBoolean("notificationDeleted")) continue;
        String data = rs.getString("notificationdata");
        TupleFormat tf = TupleFormat.parseString(data);
        n = Notification.fromTuple(tf);
      }
      rs.close();
      st.close();
      return n;
    } catch (SQLException e)
    { e.printStackTrace();
      // Unlike deleteNotification and isDeleted, this method reports SQL failures as an unchecked
      // RuntimeException even though it declares IOException.
      throw new RuntimeException (e.getMessage());
    }
  }

  @Override
  public Map<NotificationID, NotificationInfo> getNotificationInfoMap()
  {
    HashMap<NotificationID,NotificationInfo>  map = new HashMap<NotificationID, NotificationInfo>();
    try
    {
      // No filter on notificationDeleted here, so deleted notifications appear in the map too,
      // with their info's deleted field set to true.
      PreparedStatement st = client.db.prepareStatement("SELECT * FROM labstory_notification1");
      ResultSet rs = st.executeQuery();
      while (rs.next())
      { 
        NotificationID id = NotificationID.parse(rs.getString("notificationid"));
        NotificationInfo n = readNotificationInfo(rs);
        map.put(id, n);
      }
      rs.close();
      st.close();
      return map;
    } catch (SQLException e)
    { e.printStackTrace();
      throw new RuntimeException (e.getMessage());
    }
  }

  /**
   * Maps the metadata columns of the current row to a NotificationInfo; the caller must already
   * have moved rs onto a row with next(), and notificationData is not read.
   */
  private NotificationInfo readNotificationInfo(ResultSet rs)
      throws SQLException
  {
    NotificationInfo n = new NotificationInfo();
    n.from = AuthorID.parseID(rs.getString("notificationFrom"));
    n.to = AuthorID.parseID(rs.getString("notificationTo"));
    n.timestamp = rs.getLong("notificationTimestamp");
    n.deleted = rs.getBoolean("notificationDeleted");
    return n;
  }

  @Override
  public NotificationInfo getNotificationInfo(NotificationID id)
  {
    try
    {
      PreparedStatement st = client.db.prepareStatement("SELECT * FROM labstory_notification1 WHERE notificationid=?");
      st.setString(1, id.toString());
      ResultSet rs = st.executeQuery();
      // Stays null when no row matches; a deleted row is still returned, with deleted set.
      NotificationInfo n = null;
      while (rs.next())
      { 
        n = readNotificationInfo(rs);
      }
      rs.close();
      st.close();
      return n;
    } catch (SQLException e)
    { e.printStackTrace();
      throw new RuntimeException (e.getMessage());
    }
  }

  @Override
  public boolean isDeleted(NotificationID id) throws IOException
  {
    try
    {
      PreparedStatement st = client.db.prepareStatement("SELECT notificationid, notificationDeleted FROM labstory_notification1 WHERE notificationid=?;");
      st.setString(1,id.toString());
      ResultSet rs = st.executeQuery();
      // An id with no row reports false, the same as a stored notification that was never deleted.
      boolean f = false;
      while (rs.next())
      { f = rs.getBoolean("notificationDeleted");
      }
      rs.close();
      st.close();
      return f;
    } catch (SQLException e)
    { e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public Set<NotificationID> getNotificationsTo(AuthorID author)
  {
    try
    { HashSet<NotificationID> set = new HashSet<NotificationID> ();
      // Matches on the recipient's string form, the same form storeNotification writes into
      // notificationTo; rows marked deleted are included.
      PreparedStatement st = client.db.prepareStatement("SELECT notificationid FROM labstory_notification1 WHERE notificationTo=?;");
      st.setString(1,author.toString());
      ResultSet rs = st.executeQuery();
      while (rs.next())
      { set.add(new NotificationID(rs.getString("notificationid")));
      }
      rs.close();
      st.close();
      return set;
    } catch (SQLException e)
    { e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
  }

  @Override
  public void loadDatabase() throws IOException
  {
    if (!client.db.tableExists("labstory_notification1"))
    { try
      {
        // Column order matters: storeNotification inserts with positional VALUES, so its six
        // parameters follow this order of id, from, to, timestamp, deleted flag and data.
        client.db.execOneStatement("CREATE TABLE labstory_notification1 ("+
            "notificationid        VARCHAR(32768) PRIMARY KEY," +
            "notificationFrom      VARCHAR(32768) NOT NULL,"+
            "notificationTo        VARCHAR(32768) NOT NULL,"+
            "notificationTimestamp BIGINT         NOT NULL,"+
            "notificationDeleted   BOOLEAN        NOT NULL,"+
            "notificationData      VARCHAR(32768) NOT NULL);");
      } catch (SQLException e)
      {
        System.out.println("Could not create table labstory_notification1");
   throw new IOException(e.getMessage());
      }
    }
  }

  @Override
  public void storeNotification(Notification notification) throws IOException
  {
    // The key comes from the notification object rather than from a caller-supplied id.
    NotificationID id = new NotificationID(notification);
    try
    {
      // The insert below writes a new row with this primary key, so a row stored before goes first.
      PreparedStatement del = client.db.prepareStatement("DELETE FROM labstory_notification1 WHERE notificationid=?;");
      del.setString(1,id.toString());
      del.execute();
      del.close();
      PreparedStatement st = client.db.prepareStatement("INSERT INTO labstory_notification1 VALUES (?,?,?,?,?,?);");
      st.setString(1,id.toString());
      st.setString(2,notification.getFrom().toString());
      st.setString(3,notification.getTo().toString());
      st.setLong(4,notification.getDate());
      // A freshly stored row is always live, even when it replaces a row that had been marked
      // deleted.
      st.setBoolean(5,false);
      // The full notification is kept as its tuple text, which getNotification parses back with
      // TupleFormat.parseString and Notification.fromTuple.
      st.setString(6,notification.toTuple().toString());
      st.execute();
      st.close();
    } catch (SQLException e)
    { e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }
  
  @Override
  public Collection<NotificationID> getAllIDs()
  {
    try
    { HashSet<NotificationID> set = new HashSet<NotificationID> ();
      PreparedStatement st = client.db.prepareStatement("SELECT notificationid FROM labstory_notification1;");
      ResultSet rs = st.executeQuery();
      while (rs.next())
      { set.add(new NotificationID(rs.getString("notificationid")));
      }
      rs.close();
      st.close();
      return set;
    } catch (SQLException e)
    { e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
  }

  @Override
  public Collection<NotificationID> getLiveIDs()
  {

    try
    { HashSet<NotificationID> set = new HashSet<NotificationID> ();
      // Same as getAllIDs but limited to rows whose deleted flag is false.
      PreparedStatement st = client.db.prepareStatement("SELECT notificationid FROM labstory_notification1 WHERE NOT notificationDeleted;");
      ResultSet rs = st.executeQuery();
      while (rs.next())
      { set.add(new NotificationID(rs.getString("notificationid")));
      }
      rs.close();
      st.close();
      return set;
    } catch (SQLException e)
    { e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
     
  }

  
}
