/*
 * Shows a statistics panel for every tracked job over one of five selectable date spans. The
 * layout step sizes and centres the panel, then adds a chip bar bound to the static range index
 * and a back button. Each render recomputes the period, fetches aggregated data from
 * JobTracker.range, draws eight KPI cards and one table row per entry of JobTracker.JOBS, and
 * rebuilds the row hit boxes. Clicks are matched against the boxes from the latest render to open
 * the detail screen for that job.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.MarketPrices;
import de.fenrilio.drophider.gui.ui.ChipBar;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.jobs.JobTracker;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Job-Statistik für alle Jobs über eine wählbare Zeitspanne. Klick auf einen Job öffnet die Detailseite.
 */
public class JobListScreen extends class_437 {

	/**
	 * The index into this array is the value kept in range and passed to period, so the order must
	 * match switch cases 0 to 3 and the default.
	 */
	static final String[] RANGES = { "Heute", "Gestern", "7 T", "30 T", "Gesamt" };
	/** aktuell gewählte Zeitspanne – statisch, damit sie einen Detailbesuch übersteht. */
	static int range = 0;

	/**
	 * Screen shown again when this one is closed.
	 */
	private final class_437 parent;
	/**
	 * Panel rectangle, set during layout and reused by every render.
	 */
	private int px, py, pw, ph;
	private int listY;
	/**
	 * Hit boxes as {x, y, width, height, job index}, refilled on every render and read by the
	 * click handler; empty until the first frame is drawn.
	 */
	private final List<int[]> rows = new java.util.ArrayList<>();

	public JobListScreen(class_437 parent) {
		super(class_2561.method_43470(I18n.t("Job-Statistik")));
		this.parent = parent;
	}

	/** {von, bis} des gewählten Zeitraums als ISO-Datum (yyyy-MM-dd). */
	static String[] period(int r) {
		// Both bounds are inclusive: if today is day N, "7 T" spans N-6 to N, which is seven
		// calendar days, and "30 T" spans N-29 to N.
		LocalDate today = LocalDate.now();
		return switch (r) {
			case 0 -> new String[] { today.toString(), today.toString() };
			case 1 -> new String[] { today.minusDays(1).toString(), today.minusDays(1).toString() };
			case 2 -> new String[] { today.minusDays(6).toString(), today.toString() };
			case 3 -> new String[] { today.minusDays(29).toString(), today.toString() };
			// Any index other than 0 to 3 starts at JobTracker.firstKey().
			default -> new String[] { JobTracker.firstKey(), today.toString() };
		};
	}

	/**
	 * Unknown job names fall back to the default item, so a new job still gets an icon.
	 */
	static class_1799 icon(String job) {
		return new class_1799(switch (job) {
			case "Farmer" -> class_1802.field_8861;
			case "Fischer" -> class_1802.field_8378;
			case "Jäger" -> class_1802.field_8102;
			case "Holzfäller" -> class_1802.field_8475;
			case "Minenarbeiter" -> class_1802.field_8377;
			case "Gräber" -> class_1802.field_8699;
			case "Builder" -> class_1802.field_20390;
			default -> class_1802.field_8407;
		});
	}

	static String money(double v) {
		// NaN marks a rate that could not be computed and is shown as a dash.
		return Double.isNaN(v) ? "–" : MarketPrices.money(v, true);
	}

	static String num(double v) {
		// Uses German grouping and rounds to whole units, e.g. 12345.6 becomes "12.346".
		return Double.isNaN(v) ? "–" : String.format(java.util.Locale.GERMANY, "%,.0f", v);
	}

	static String time(long ms) {
		// Truncates to whole minutes, then splits them into hours and zero-padded minutes, e.g.
		// 5,430,000 ms is 90 min, giving "1:30 h"; hours are not capped at 24.
		long min = ms / 60000L;
		return (min / 60) + ":" + String.format("%02d", min % 60) + " h";
	}

	/** "23 (47,3 %)" bzw. "5 → 23 (47,3 %)" wenn ein Level-up in den Zeitraum fällt. */
	static String level(JobTracker.JobDay d) {
		// A negative levelTo means no level was recorded.
		if (d.levelTo < 0)
			return "–";
		String to = d.levelTo + (d.percentTo >= 0 ? String.format(java.util.Locale.GERMANY, " (%.1f %%)", d.percentTo) : "");
		// The start level is shown only when it is known and differs from the end level.
		return (d.levelFrom >= 0 && d.levelFrom != d.levelTo) ? d.levelFrom + " → " + to : to;
	}

	@Override
	protected void method_25426() {
		// The panel is at most 560 by 352 and keeps a 10px margin on small windows; the next two
		// lines centre it.
		pw = Math.min(this.field_22789 - 20, 560);
		ph = Math.min(this.field_22790 - 20, 352);
		px = (this.field_22789 - pw) / 2;
		py = (this.field_22790 - ph) / 2;

		List<class_2561> labels = new java.util.ArrayList<>();
		for (String r : RANGES)
			labels.add(class_2561.method_43470(I18n.t(r)));
		// The chip bar reads and writes the static range through lambdas, so picking a chip
		// changes the period on the next frame.
		this.method_37063(new ChipBar(px + 10, py + 26, pw - 20, labels, () -> range, i -> range = i));

		this.method_37063(FlatButton.of(class_2561.method_43470(I18n.t("← Zurück")), b -> method_25419())
				.bounds(px + pw - 80, py + 6, 70, 16).build());

		// Leaves room above the table for the title, the chips and two rows of KPI cards at py+46
		// and py+68.
		listY = py + 104;
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(parent);
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25420(class_332 g, int mx, int my, float pt) {
		// Tints the whole window with Theme.DIM behind the panel.
		g.method_25294(0, 0, this.field_22789, this.field_22790, Theme.DIM);
	}

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
		Theme.box(g, px, py, pw, ph, Theme.WINDOW, Theme.WINDOW_EDGE);
		g.method_25294(px + 1, py + 1, px + pw - 1, py + 2, Theme.ACCENT);
		g.method_51433(this.field_22793, I18n.t("JOB-STATISTIK"), px + 10, py + 10, Theme.ACCENT_SOFT, false);
		// Widgets are drawn after the panel box so the chip bar and the button appear on top of
		// it.
		super.method_25394(g, mouseX, mouseY, partialTick);

		String[] p = period(range);
		// Data is fetched again every frame, so the figures follow JobTracker's current contents.
		JobTracker.Day sum = JobTracker.range(p[0], p[1]);
		int w = pw - 20;
		int x = px + 10;

		double total = 0;
		long actions = 0;
		String best = null;
		double bestMoney = 0;
		for (var e : sum.jobs().entrySet()) {
			total += e.getValue().money;
			actions += e.getValue().actions;
			// Because the comparison is strict and starts at 0, only a job with positive money can
			// be best, and on a tie the first job in iteration order wins.
			if (e.getValue().money > bestMoney) {
				bestMoney = e.getValue().money;
				best = e.getKey();
			}
		}
		double earned = Math.max(sum.money, total); // größerer Wert aus Tagessumme und Job-Summe
		// Requires at least one minute of active time; e.g. 3000 earned over 1,800,000 ms (0.5 h)
		// gives 6000 per hour.
		double perHour = sum.activeMs >= 60000L ? earned / (sum.activeMs / 3_600_000.0) : Double.NaN;
		// beste Stunde der Spanne
		int bestHour = -1;
		double[] hours = sum.moneyByHour();
		// The earliest hour wins a tie, and the label wraps, so hour 23 reads "23–00 Uhr".
		for (int i = 0; i < 24; i++)
			if (hours[i] > 0 && (bestHour < 0 || hours[i] > hours[bestHour]))
				bestHour = i;
		String[][] kpi = {
				{ I18n.t("Geld verdient"), money(earned) },
				{ I18n.t("Lohn ausgezahlt"), money(sum.wages) },
				{ "XP", num(sum.xp) },
				{ I18n.t("Zeit"), sum.activeMs > 0 ? time(sum.activeMs) : "–" },
				{ I18n.t("Geld/h"), money(perHour) },
				{ I18n.t("Aktionen"), num(actions) },
				{ I18n.t("Bester Job"), best == null ? "–" : best },
				{ I18n.t("Beste Stunde"),
						bestHour < 0 ? "–" : String.format("%02d–%02d Uhr", bestHour, (bestHour + 1) % 24) }
		};
		int kcols = 4;
		// Four cards per row with 4px gaps, e.g. w=540 gives kw=(540-12)/4=132.
		int kw = (w - (kcols - 1) * 4) / kcols;
		int ky = py + 46;
		// Indexed in parallel with kpi, so both need the same length.
		int[] kcol = { Theme.GREEN, Theme.GREEN, Theme.TEXT, Theme.MUTED, Theme.ACCENT, Theme.TEXT, Theme.ACCENT_SOFT, Theme.ACCENT_SOFT };
		for (int i = 0; i < kpi.length; i++) {
			int kx = x + (i % kcols) * (kw + 4);
			int kyy = ky + (i / kcols) * 22;
			Theme.box(g, kx, kyy, kw, 20, Theme.CARD, Theme.CARD_EDGE);
			g.method_51433(this.field_22793, kpi[i][0], kx + 5, kyy + 6, Theme.FAINT, false);
			// Truncates the value to the width left after the label, 10px padding and 6px spacing,
			// then right-aligns it on the next line.
			String v = this.field_22793.method_27523(kpi[i][1], kw - 10 - this.field_22793.method_1727(kpi[i][0]) - 6);
			g.method_51433(this.field_22793, v, kx + kw - 5 - this.field_22793.method_1727(v), kyy + 6, kcol[i], false);
		}

		// Job-Tabelle
		String[] head = { "Job", I18n.t("Geld"), I18n.t("Anteil"), "XP", I18n.t("Zeit"), I18n.t("Geld/h"), "Level" };
		// Each column is as wide as the widest header or cell text, measured with the same
		// formatting used for drawing.
		int[] need = new int[head.length];
		for (int i = 0; i < head.length; i++)
			need[i] = this.field_22793.method_1727(head[i]);
		// The share column holds a bar rather than text, so it gets at least 50px.
		need[2] = Math.max(need[2], 50);
		for (String job : JobTracker.JOBS) {
			JobTracker.JobDay d = sum.jobs().getOrDefault(job, new JobTracker.JobDay());
			need[0] = Math.max(need[0], this.field_22793.method_1727(job));
			need[1] = Math.max(need[1], this.field_22793.method_1727(money(d.money)));
			need[3] = Math.max(need[3], this.field_22793.method_1727(num(d.xp)));
			need[4] = Math.max(need[4], this.field_22793.method_1727(d.activeMs > 0 ? time(d.activeMs) : "–"));
			need[5] = Math.max(need[5], this.field_22793.method_1727(money(d.moneyPerHour())));
			need[6] = Math.max(need[6], this.field_22793.method_1727(level(d)));
		}
		int used = 22; // Icon
		for (int n : need)
			used += n;
		// Leftover width is spread as an equal gap of at least 6px; e.g. w=540 and used=400 gives
		// (540-400)/7=20.
		int gap = Math.max(6, (w - used) / head.length);
		int[] col = new int[head.length];
		int cx = x + 22;
		for (int i = 0; i < head.length; i++) {
			col[i] = cx;
			cx += need[i] + gap;
		}
		int y = listY - 12;
		for (int i = 0; i < head.length; i++)
			g.method_51433(this.field_22793, head[i], col[i], y, Theme.FAINT, false);

		// Cleared so hit boxes from the previous frame cannot remain.
		rows.clear();
		y = listY;
		int hovered = -1;
		for (int i = 0; i < JobTracker.JOBS.size(); i++) {
			String job = JobTracker.JOBS.get(i);
			// A job with no data gets an empty JobDay, so every job in JOBS still gets a row.
			JobTracker.JobDay d = sum.jobs().getOrDefault(job, new JobTracker.JobDay());
			boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y - 2 && mouseY < y + 18;
			if (hover)
				hovered = i;
			Theme.box(g, x - 3, y - 2, w + 6, 20, hover ? Theme.INNER : Theme.CARD, hover ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
			g.method_51427(icon(job), x, y);
			// Text is dimmed only when both money and XP are zero.
			boolean empty = d.money == 0 && d.xp == 0;
			int ty = y + 5;
			g.method_51433(this.field_22793, job, col[0], ty, empty ? Theme.FAINT : Theme.TEXT, false);
			g.method_51433(this.field_22793, money(d.money), col[1], ty, empty ? Theme.FAINT : Theme.GREEN, false);
			// Anteil
			int bw = need[2];
			// The share is taken against the job money sum, not earned; e.g. 250 of 1000 with a
			// 50px bar fills 12.5, rounded to 13px.
			double share = total > 0 ? d.money / total : 0;
			g.method_25294(col[2], ty + 1, col[2] + bw, ty + 7, 0xFF1C1D22);
			g.method_25294(col[2], ty + 1, col[2] + (int) Math.round(bw * share), ty + 7, Theme.ACCENT);
			g.method_51433(this.field_22793, num(d.xp), col[3], ty, Theme.TEXT, false);
			g.method_51433(this.field_22793, d.activeMs > 0 ? time(d.activeMs) : "–", col[4], ty, Theme.MUTED, false);
			g.method_51433(this.field_22793, money(d.moneyPerHour()), col[5], ty, Theme.ACCENT, false);
			g.method_51433(this.field_22793, level(d), col[6], ty, Theme.ACCENT_SOFT, false);
			// Stores the index into JOBS that the click handler uses to pick the job.
			rows.add(new int[] { x, y - 2, w, 20, i });
			// A 23px step leaves 3px between the 20px row boxes.
			y += 23;
		}

		// Fußnote
		y += 4;
		g.method_25294(x, y, x + w, y + 1, 0xFF1C1D22);
		y += 5;
		g.method_51433(this.field_22793, I18n.t("Klick auf einen Job öffnet die Detail-Statistik (Diagramm, beste Tage und Stunden)."),
				x, y, Theme.FAINT, false);

		// The tooltip is drawn last so it covers the table and the footnote.
		if (hovered >= 0) {
			String job = JobTracker.JOBS.get(hovered);
			JobTracker.JobDay d = sum.jobs().getOrDefault(job, new JobTracker.JobDay());
			g.method_51434(this.field_22793, java.util.List.of(
					class_2561.method_43470(job),
					class_2561.method_43470(I18n.t("Aktionen: ") + num(d.actions)).method_27692(class_124.field_1075),
					class_2561.method_43470(I18n.t("Ø je Aktion: ") + money(d.moneyPerAction())).method_27692(class_124.field_1065),
					class_2561.method_43470("XP/h: " + num(d.xpPerHour())).method_27692(class_124.field_1080)), mouseX, mouseY);
		}
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// The first box containing the click opens the detail screen with this screen as its
		// parent, and the static range is kept when the user comes back.
		for (int[] r : rows)
			if (event.comp_4798() >= r[0] && event.comp_4798() < r[0] + r[2] && event.comp_4799() >= r[1] && event.comp_4799() < r[1] + r[3]) {
				this.field_22787.method_1507(new JobDetailScreen(this, JobTracker.JOBS.get(r[4])));
				return true;
			}
		// Clicks outside the rows fall through so the chip bar and the button still receive them.
		return super.method_25402(event, doubleClick);
	}
}
