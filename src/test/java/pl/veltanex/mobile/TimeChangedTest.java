package pl.veltanex.mobile;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import pl.veltanex.mobile.db.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A change of the device clock reaches TimeChangedReceiver (declared in the manifest), which files a
 * silent crash report naming the user; ACRA keeps it and schedules its sending (the send itself, to
 * the report server, is not run here).
 */
public class TimeChangedTest extends AppTest {

	@Test
	public void clockChangeIsReported() throws Exception {
		DatabaseHelper.getInstance(app).getDB().execSQL("insert into user(user_id, fox_id, imie_nazwisko) values (?,?,?)",
				new Object[]{7, "jkowalski", "Jan Kowalski"});
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		File raporty = app.getDir("ACRA-approved", Context.MODE_PRIVATE);
		waitFor(() -> raporty.listFiles().length == 1);

		String raport = new String(Files.readAllBytes(raporty.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(raport, raport.contains("\"STACK_TRACE\":\"java.lang.Exception: jkowalski - zmiana czasu systemowego: "));
		assertTrue(raport, raport.contains("\"PACKAGE_NAME\":\"pl.veltanex.mobile\""));
		List<JobInfo> wysylka = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
		assertEquals(1, wysylka.size());
		assertEquals("org.acra.sender.JobSenderService", wysylka.get(0).getService().getClassName());
	}
}
