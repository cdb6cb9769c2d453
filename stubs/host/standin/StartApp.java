package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android would (stubs/start runs it after the stand-in servers) and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.run(3000);
		print(host.main().findViewById(android.R.id.content), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			System.out.println(indent + ((TextView) v).getText());
		} else if (v instanceof Spinner) {
			Spinner s = (Spinner) v;
			for (int i = 0; i < s.getCount(); i++) {
				System.out.println(indent + (i == s.getSelectedItemPosition() ? "(*) " : "( ) ") + s.getItemAtPosition(i));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (v.getId() == View.NO_ID ? "" : "  "));
			}
		}
	}
}
