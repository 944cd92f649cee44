/*
 * A notification that carries an AuthorProfile from one author to another, stamped with the
 * current time when built with its three-argument constructor. The profile is its only content and
 * round-trips through a nested ("prof", profile) tuple.
 */
package org.pelretra.labnote.client.notification;

import java.io.IOException;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class NotificationSuggestFavourites extends Notification
{
  private AuthorProfile prof = new AuthorProfile();

  public NotificationSuggestFavourites()
  {
  }

  public NotificationSuggestFavourites(AuthorID from, AuthorID to, AuthorProfile prof)
  {
    this.from = from;
    this.to = to;
    this.timestamp = System.currentTimeMillis();
    this.prof = prof;
  }

  public AuthorProfile getProfile()
  {
    return prof;
  }

  @Override
  protected TupleFormat writeNotificationContent()
  {
    return new TupleFormat(new TupleFormat("prof",prof.toTuple(false)));
  }

  @Override
  protected void readNotificationContent(TupleFormat tf)
  {
    try
    {
      prof = new AuthorProfile();
      // Reads element 1 of the tuple named "prof", the profile tuple written after its name by
      // writeNotificationContent.
      prof.fromTuple(tf.findTuple("prof").getTuple(1));
    } catch (IOException e)
    { e.printStackTrace();
      throw new RuntimeException("This should never happen, " + e.getMessage());
    }
  }

  
}
