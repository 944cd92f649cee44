/*
 * Runs a three-way merge of two revisions of a document against a common root and lets the user
 * save the result. The inputs arrive as a MergeActivityData extra named DATA, and the same object
 * is saved in the instance state, so the merged document and report survive recreation. The merge
 * runs in an AsyncTask whose results are written into that object on the UI thread. OK saves the
 * merged document locally in a second task and closes the activity on success.
 */
package org.pelretra.labnote.android.revision;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.pelretra.labnote.android.LabnoteApplication;
import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.merging.DocumentMerging3way;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class MergeActivity extends Activity {
  
  private MergeActivityData data;
  
  private TextView tvLog;
  
  private Client getClient() {
    LabnoteApplication app = (LabnoteApplication)(getApplication());
    return app.client;
  }
  
  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.vcs_mergedoc);
    this.tvLog = (TextView)findViewById(R.id.mergedocLog);
    TextView tvA = (TextView)findViewById(R.id.tvMergedocA);
    TextView tvB = (TextView)findViewById(R.id.tvMergedocB);

    Button bOK = (Button)findViewById(R.id.bMergedocOK);
    bOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Does nothing until the background merge has succeeded.
        if (data.mergedDoc != null)
          saveDocumentAndClose(data.mergedDoc);
      }
    });
    Button bCancel = (Button)findViewById(R.id.bMergedocCancel);
    bCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    if (state != null) {
      // Saved state wins over the intent, so a recreated activity keeps its merge results instead
      // of starting over.
      data = (MergeActivityData)state.getSerializable("DATA");
    } else {
      data = (MergeActivityData)getIntent().getSerializableExtra("DATA");
      if (data == null)
        throw new RuntimeException("Missing intent data");
    }
    tvA.setText(data.revA.toString());
    tvB.setText(data.revB.toString());
    
    startBackgroundMerge();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("DATA", data);
  }
  
  public void printError(String text) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
  }

  private void startBackgroundMerge() {
    // A non-null report means an earlier merge succeeded; a failed merge leaves it null, so the
    // merge runs again on the next creation.
    if (data.report == null) {
      tvLog.setText("Merging documents...");
      final Client client = getClient();
      final AsyncTask<Void,Void,Exception> task = new AsyncTask<Void,Void,Exception>() {
        // Results stay in the task until onPostExecute, which runs on the UI thread and copies
        // them into data.
        private MergeReport report = new MergeReport();
        private LabstoryDocument mergedDoc;
        
        @Override
        protected Exception doInBackground(Void... p) {
          try {
            mergedDoc = merge(client, report, data.documentID, data.revA, data.revB,
                data.root);
            return null;
          } catch (Exception e) {
            e.printStackTrace();
            // Returned rather than thrown so onPostExecute can show it as a toast.
            return e;
          }
        }
        @Override
        protected void onPostExecute(Exception e) {
          if (e == null) {
            data.mergedDoc = mergedDoc;
            data.report = report;
            StringBuilder sb = new StringBuilder();
            // Each log entry goes on its own line.
            for (String s : report.getLog()) {
              sb.append(s);
              sb.append("\n");
            }
            tvLog.setText(sb.toString());
          } else printError("Error during merge: " + e.getMessage());
        }
      };
      task.execute();
    }
  }
  
  protected void saveDocumentAndClose(final LabstoryDocument mergedDoc) {
    final Client client = getClient();
    AsyncTask<Void,Void,Exception> task = new AsyncTask<Void,Void,Exception>() {
      
      private ProgressDialog PD;
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        this.PD = new ProgressDialog(MergeActivity.this);
        PD.setTitle(getResources().getString(R.string.please_wait_));
        PD.setMessage("Saving");
        // Not cancelable, so the user cannot dismiss the dialog while the document is being
        // stored.
        PD.setCancelable(false);
        PD.show();
      }
      
      @Override
      protected Exception doInBackground(Void... p) {
        try {
          client.storeDocumentLocally(mergedDoc);
          return null;
        } catch (IOException e) {
          e.printStackTrace();
          return e;
        }
      }
      @Override
      protected void onPostExecute(Exception e) {
        PD.dismiss();
        if (e != null)
          printError("Unable to save document");
        else {
          // The activity closes only after a successful store; on failure it stays open, so OK can
          // be pressed again.
          finish();
        }
      }
    };
    task.execute();
  }
  
  /**
   * Loads the three versions from the client's storage by document id and blob id, then merges a
   * and b with rroot as the common base; any load or merge exception goes to the caller.
   */
  public static LabstoryDocument merge(Client client, MergeReport report,
      DocumentID id, BlobID ra, BlobID rb, BlobID rroot)
      throws Exception {
    LabstoryDocument da = client.storage.getDocument(id, ra);
    LabstoryDocument db = client.storage.getDocument(id, rb);
    LabstoryDocument droot = client.storage.getDocument(id, rroot);
    LabstoryDocument mergedDoc = DocumentMerging3way.merge(report, da, db, droot);
    return mergedDoc;
  }
}
