# Conservation of ChIP-seq peaks, in base R: nothing to install.
# Reads, in the working directory, phastConsParameters.txt (its first line is the folder of the
# conservation scores: a file <chromosome>.bedGraph a chromosome, each line a chromosome, a 0-based
# start, an end and the score there, tab-separated) and the target and background peaks,
# chipSeqTargetInputFile.bed and chipSeqBackgroundInputFile.bed (chromosome, start, end, summit).
# Writes phastConsOutputFile.txt: for each position from 2000 bases before the summit to 1999 after,
# the mean score of the target peaks and of the background peaks there; and
# phastConsOutputPval.txt: the one-sided Wilcoxon p-value that the target peaks' mean scores over
# that window are greater than the background peaks'.
flank <- 2000
offsets <- -flank:(flank - 1)
folder <- readLines("phastConsParameters.txt", n = 1)
cols <- c("character", "numeric", "numeric", "numeric")
scores <- list()

# A tab-separated file of those columns; none when it is missing or empty.
readTable <- function(file) {
	if (!file.exists(file) || file.info(file)$size == 0) {
		return(data.frame(V1 = character(0), V2 = numeric(0), V3 = numeric(0), V4 = numeric(0)))
	}
	read.table(file, sep = "\t", colClasses = cols)
}

# The scores around each peak's summit, a row a peak; NA where the folder has none.
profiles <- function(peaks) {
	res <- matrix(NA_real_, nrow(peaks), length(offsets))
	for (i in seq_len(nrow(peaks))) {
		chr <- peaks$V1[i]
		if (is.null(scores[[chr]])) {
			s <- readTable(file.path(folder, paste0(chr, ".bedGraph")))
			scores[[chr]] <<- s[order(s[[2]]), ]
		}
		s <- scores[[chr]]
		pos <- peaks$V4[i] + offsets
		j <- findInterval(pos, s[[2]])
		ok <- j > 0 & pos < s[[3]][pmax(j, 1)]
		ok[is.na(ok)] <- FALSE
		res[i, ok] <- s[[4]][j[ok]]
	}
	res
}

tg <- profiles(readTable("chipSeqTargetInputFile.bed"))
bg <- profiles(readTable("chipSeqBackgroundInputFile.bed"))
write.table(cbind(colMeans(tg, na.rm = TRUE), colMeans(bg, na.rm = TRUE)), "phastConsOutputFile.txt",
	row.names = FALSE, col.names = FALSE, na = "NaN")
p <- wilcox.test(rowMeans(tg, na.rm = TRUE), rowMeans(bg, na.rm = TRUE), alternative = "greater")$p.value
writeLines(format(p), "phastConsOutputPval.txt")
