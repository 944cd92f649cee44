/*
 * Command-line tool that opens the revision file named by the first argument read-write and runs
 * one command on it: list object IDs, list revisions with their metadata, insert a file, print an
 * object, remove an object or write a new revision. With no arguments it prints usage. With only
 * the file argument it just reports that the file opened. IOExceptions are printed rather than
 * rethrown.
 */
package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class RevisionFileUtil {

	/**
	 * Reads the whole file into memory in 1024-byte chunks; read returns -1 only at end of file,
	 * and a shorter read writes just the bytes it returned.
	 */
	public static byte[] readFileRaw(File file) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		FileInputStream is = new FileInputStream(file);
		byte buf[] = new byte[1024];
		while (true) {
			int ret = is.read(buf);
			if (ret == -1)
				break;
			os.write(buf, 0, ret);
		}
		is.close();
		return os.toByteArray();
	}

	public static void main(String[] args) {
		try {
			if (args.length == 0) {
				System.out.println("PROGRAM file COMMAND ...");
				System.exit(0);
			}

			// Opening happens before any command check, so a bare file argument serves as a test
			// that the file can be opened.
			File f = new File(args[0]);
			RevisionFile revfile = new RevisionFile(new RandomAccessibleFile(f,
					"rw"));

			if (args.length == 1) {
				System.out.println("File can be opened");
				System.exit(0);
			}

			String cmd = args[1];

			if (cmd.equals("ids")) {
				System.out.println("-------IDs----------------------------");
				for (BlobID id : revfile.getAllObjectIDs()) {
					System.out.println(id);
				}
				System.out.println("-----------------------------");
				return;
			}

			if (cmd.equals("revs")) {
				System.out
						.println("-------Revisions----------------------------");
				for (BlobID id : revfile.getRevisionIDs()) {
					System.out.println(id);
					Revision rev = revfile.getRevision(id);
					System.out.println("   committer: " + rev.getCommitter());
					System.out.println("   device:    " + rev.getDevice());
					System.out.println("   derives:   " + rev.getDerives());
					System.out.println("   files:     " + rev.getFiles());
				}
				System.out.println("-----------------------------");
				return;
			}

			// Expects the object type in args[2] and a file path in args[3]; the ID is computed
			// from type and content before the write.
			if (cmd.equals("newfile")) {
				String type = args[2];
				byte b[] = readFileRaw(new File(args[3]));
				BlobID id = BlobID.computeFromData(type, b);
				System.out.println("Inserted with ID: " + id);
				revfile.writeObject(id, b.length, new ByteArrayInputStream(b));
			} else if (cmd.equals("extract")) {
				try {
					InputStream is = revfile
							.getInputStreamForObjectFile(new BlobID(args[2]));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					while (true) {
						int b = is.read();
						if (b == -1)
							break;
						bos.write(b);
					}

					// The bytes are decoded with the platform default charset before printing.
					String str = new String(bos.toByteArray());

					System.out.println(str);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmd.equals("remove")) {
				try {
					revfile.deleteObject(new BlobID(args[2]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmd.equals("newrev")) {

				LinkedList<BlobID> files = new LinkedList<BlobID>();
				LinkedList<BlobID> derives = new LinkedList<BlobID>();
				long timestamp = System.currentTimeMillis();
				String comitter = "anonymous";
				String device = "localhost";

				// Options come as keyword-value pairs, and each keyword consumes the next argument
				// through ++i; for example file A derives B committer x gives files [A], derives
				// [B] and committer x, and file or derives may repeat.
				for (int i = 2; i < args.length; i++) {
					if (args[i].equals("file"))
						files.add(new BlobID(args[++i]));
					if (args[i].equals("derives"))
						derives.add(new BlobID(args[++i]));
					if (args[i].equals("committer"))
						comitter = args[++i];
					if (args[i].equals("device"))
						device = args[++i];
				}

				// Committer and device default to anonymous and localhost, and the timestamp is
				// taken when the command runs.
				Revision rev = new Revision(null, timestamp, comitter, device,
						files, derives);

				revfile.writeRevision(rev);

			} else if (cmd.equals("help")) {
				System.out.println("PROGRAM file COMMAND ...");
				System.out.println("ids       Show all IDs");
				System.out.println("revs      Show all revisions");
				System.out.println("newfile   Insert a new file");
				System.out.println("extract   Extract a file");
				System.out.println("remove    Remove an object");
				System.out.println("newrev    Create a new revision");
				System.out.println("  file       ID");
				System.out.println("  derives    ID");
				System.out.println("  committer  NAME");
				System.out.println("  device     NAME");
				System.out.println();
				System.exit(0);
			} else {
				System.out.println("Unknown flag: " + cmd);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
